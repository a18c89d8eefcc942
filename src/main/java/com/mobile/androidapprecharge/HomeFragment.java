/*
 * Builds the home screen from a tile grid, a banner ViewPager and a RecyclerView of recharges.
 * onCreateView wires the grid, then on a worker thread requests banners and the current day's
 * recharges with the stored username and password. Each WebService callback stores its raw XML
 * reply in a field and posts a numbered message to handler, which parses the reply and fills the
 * pager or list. Recharge tiles request the operators for their type and show them in a chooser
 * that opens the matching screen, while other tiles start their screen directly; onResume
 * refreshes the balance line.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Home screen: service tiles, banners and today's recharges.
 */
public class HomeFragment extends Fragment {

    CustomGridViewActivity gridAdapter;
    /**
     * Parallel with gridViewImageId: entry i of each array describes tile i, so both must keep the
     * same length and order, and the click handler compares against these exact strings.
     */
    String[] gridViewString = {
            "Prepaid",
            "Postpaid",
            "DTH",
            "Data Card",
            "Electricity",
            "Send Money",
            "Add Money",
            "Notification",
            "Change Password",
    };
    int[] gridViewImageId = {
            R.drawable.prepaid,
            R.drawable.postpaid,
            R.drawable.dth,
            R.drawable.datacard,
            R.drawable.electricity,
            R.drawable.sendmoney,
            R.drawable.addmoney,
            R.drawable.notification,
            R.drawable.changepwd,
    };

    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    ViewPager viewPager;
    RecyclerView recyclerView;
    TextView tvBalance;

    /**
     * Set when a recharge tile is tapped and read when an operator is chosen, so a second tile
     * tapped before the first reply arrives decides the screen for both.
     */
    String rechargetype = "";
    /**
     * Raw replies, each written by its own callback before the matching message is posted, and
     * read by the handler for that message only.
     */
    String responseOperator = "", responseBanner = "", responseRecharge = "";

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_fragment, container, false);

        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        tvBalance = view.findViewById(R.id.tvBalance);
        viewPager = view.findViewById(R.id.viewPager);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        gridAdapter = new CustomGridViewActivity(getActivity(), gridViewString, gridViewImageId);
        GridView grid = view.findViewById(R.id.gridView);
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Prepaid asks the server for type Mobile; the other four recharge tiles send
                // their own label as the type, and the chooser later maps the same strings to
                // screens.
                if (gridViewString[position].equals("Prepaid")) {
                    getoperators("Mobile");
                } else if (gridViewString[position].equals("Postpaid")) {
                    getoperators("Postpaid");
                } else if (gridViewString[position].equals("DTH")) {
                    getoperators("DTH");
                } else if (gridViewString[position].equals("Data Card")) {
                    getoperators("Data Card");
                } else if (gridViewString[position].equals("Electricity")) {
                    getoperators("Electricity");
                } else if (gridViewString[position].equals("Send Money")) {
                    startActivity(new Intent(getActivity(), SendMoney.class));
                } else if (gridViewString[position].equals("Add Money")) {
                    startActivity(new Intent(getActivity(), Addmoney.class));
                } else if (gridViewString[position].equals("Notification")) {
                    startActivity(new Intent(getActivity(), Notification.class));
                } else if (gridViewString[position].equals("Change Password")) {
                    startActivity(new Intent(getActivity(), ChangePwd.class));
                }
            }
        });

        // Locale.US keeps the dd-MM-yyyy digits ASCII on any device; the same day is sent as both
        // from and to, and status and searchno go out as the literal text null.
        final String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        customProgress = CustomProgress.getInstance();
        // One progress dialog covers two requests, and the handler hides it on whichever reply
        // arrives first.
        customProgress.showProgress(getActivity(), getString(R.string.title_pleasewait), false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A missing stored username or password makes URLEncoder.encode throw, so
                    // neither request is made and the exception is only printed.
                    String login = "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                            + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
                    getbanners(clsVariables.Url + "getbanners.aspx?" + login);
                    // Banners and recharges use separate reply fields and message numbers, so the
                    // two replies never overwrite each other.
                    getrecharges(clsVariables.Url + "getrecharges.aspx?" + login
                            + "&from=" + today + "&to=" + today + "&status=null&searchno=null");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so balances saved by other screens show on return; with Balance
        // 250.00 and Balance2 unset, the line reads Main: ₹ 250.00   DMR: ₹ with nothing after the
        // second sign.
        tvBalance.setText("Main: \u20B9 " + SharedPrefs.getString("Balance", "") + "   DMR: \u20B9 " + SharedPrefs.getString("Balance2", ""));
    }

    /**
     * Shows progress and, on a worker thread, asks getoperator for the given type; the reply
     * arrives as message 1.
     */
    private void getoperators(final String type) {
        rechargetype = type;
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(getActivity(), getString(R.string.title_pleasewait), false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String url = clsVariables.Url + "getoperator.aspx?UserName="
                            + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                            + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                            + "&rechargetype=" + URLEncoder.encode(type, "UTF-8");
                    new WebService(getActivity(), url, new OnTaskDoneListener() {
                        @Override
                        public void onTaskDone(String responseData) {
                            responseOperator = responseData;
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onError() {
                        }
                    }).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void getbanners(String url) {
        new WebService(getActivity(), url, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String responseData) {
                responseBanner = responseData;
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onError() {
            }
        }).execute();
    }

    private void getrecharges(String url) {
        new WebService(getActivity(), url, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String responseData) {
                responseRecharge = responseData;
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onError() {
            }
        }).execute();
    }

    // 1: operators of the tapped tile, 2: banners, 3: today's recharges
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Progress is hidden before the isAdded check so it closes even when the fragment has
            // left its activity; past that check getActivity is non-null for the dialogs and
            // adapters below.
            customProgress.hideProgress();
            if (!isAdded()) {
                return;
            }
            try {
                switch (msg.what) {
                    case 1: {
                        // names holds the same titles as griditem in the same order, so the index
                        // the chooser reports selects the matching item.
                        NodeList nList = parse(responseOperator);
                        final ArrayList<GridItem> griditem = new ArrayList<>();
                        String[] names = new String[nList.getLength()];
                        for (int i = 0; i < nList.getLength(); i++) {
                            Element e = (Element) nList.item(i);
                            GridItem item = new GridItem();
                            item.setTitle(getValue("Operator", e));
                            item.setImage(getValue("Logo", e));
                            item.setOpcode(getValue("Opcode", e));
                            griditem.add(item);
                            names[i] = item.getTitle();
                        }
                        // An empty reply list shows a toast and leaves the switch without opening
                        // the chooser.
                        if (names.length == 0) {
                            Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
                            break;
                        }
                        new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Any type other than Mobile, Postpaid, DTH or Data Card falls
                                // through to Electricity, the only other value a tile passes.
                                Class<?> screen = rechargetype.equals("Mobile") ? Prepaid.class
                                        : rechargetype.equals("Postpaid") ? Postpaid.class
                                        : rechargetype.equals("DTH") ? DTH.class
                                        : rechargetype.equals("Data Card") ? Datacard.class
                                        : Electricity.class;
                                Intent appInfo = new Intent(getActivity(), screen);
                                appInfo.putExtra("title", griditem.get(which).getTitle());
                                appInfo.putExtra("image", griditem.get(which).getImage());
                                appInfo.putExtra("opcode", griditem.get(which).getOpcode());
                                startActivity(appInfo);
                            }
                        }).show();
                        break;
                    }
                    case 2: {
                        // Banners also come back as <Recharge> elements, each holding one Image
                        // URL; a fresh adapter is set on every reply.
                        NodeList nList = parse(responseBanner);
                        String[] urls = new String[nList.getLength()];
                        for (int i = 0; i < nList.getLength(); i++) {
                            urls[i] = getValue("Image", (Element) nList.item(i));
                        }
                        viewPager.setAdapter(new ViewPagerAdapter(getActivity(), urls));
                        break;
                    }
                    case 3: {
                        NodeList nList = parse(responseRecharge);
                        // Reply tags map to item fields under different names, for example
                        // ClosingBal becomes the balance and OperatorRef the operator reference;
                        // no user is set here.
                        ArrayList<GridItem2> list = new ArrayList<>();
                        for (int i = 0; i < nList.getLength(); i++) {
                            Element e = (Element) nList.item(i);
                            GridItem2 item = new GridItem2();
                            item.setServicetype(getValue("Service", e));
                            item.setDispute(getValue("Dispute", e));
                            item.setImage(getValue("Logo", e));
                            item.setRechargeid(getValue("Id", e));
                            item.setOpname(getValue("Operator", e));
                            item.setNumber(getValue("Number", e));
                            item.setCost(getValue("Cost", e));
                            item.setCommamt(getValue("CommAmt", e));
                            item.setAmount(getValue("Amount", e));
                            item.setBalance(getValue("ClosingBal", e));
                            item.setStatus(getValue("Status", e));
                            item.setRechargedate(getValue("Date", e));
                            item.setOperatorid(getValue("OperatorRef", e));
                            list.add(item);
                        }
                        recyclerView.setAdapter(new DataAdapter(getActivity(), list));
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any parse failure, including a tag missing from one row, abandons that message
                // and leaves the previous grid, pager or list content in place.
                e.printStackTrace();
            }
        }
    };

    // the <Recharge> rows of a list reply
    private static NodeList parse(String response) throws Exception {
        // All three replies are read through this, so operators, banners and recharges must each
        // wrap their rows in <Recharge>; the bytes are decoded in the platform default charset.
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
        // normalize merges adjacent text nodes, so getValue's first child holds a tag's whole
        // text.
        doc.getDocumentElement().normalize();
        return doc.getElementsByTagName("Recharge");
    }

    /**
     * Returns the first child's text of the first tag element under element, or "" if that element
     * is empty; a tag absent from the row makes item(0) null and throws into the handler's catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        if (nodes.item(0) != null)
            return nodes.item(0).getNodeValue();
        else
            return "";
    }
}
