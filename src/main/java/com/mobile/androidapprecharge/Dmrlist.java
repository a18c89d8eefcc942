/*
 * Fragment that loads the user's DMR list from getdmrlist.aspx with an empty searchtext and shows
 * each Recharge entry as a GridItem9 in a grid. onCreateView inflates the layout, reads the stored
 * credentials and calls getsearch. getsearch resets mGridData, attaches an empty adapter and
 * starts the request. When the response arrives, parseResult appends the parsed rows, and the
 * adapter receives the list whatever parseResult found. Toasts report an empty or unparsable
 * response.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Dmrlist extends Fragment {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private GridView mGridView;
    private ProgressBar mProgressBar;
    private GridViewAdapter9 mGridAdapter;
    private ArrayList<GridItem9> mGridData;
    SharedPreferences SharedPrefs;
    Intent intent;
    View rootView;
    String data = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView must be set before getsearch runs, because getsearch finds the grid and
        // progress bar inside it.
        rootView = inflater.inflate(R.layout.activity_dmrlist, container, false);
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        getsearch();

        return rootView;

    }

    /**
     * Builds the request URL, resets the grid to an empty list and starts the request; the
     * listener fills the grid later. Exceptions thrown during setup are printed, and the method
     * returns.
     */
    private void getsearch() {
        try {
            String un = SharedPrefs.getString("Username", null);
            String ps = SharedPrefs.getString("Password", null);
            String username = URLEncoder.encode(un, "UTF-8");
            String password = URLEncoder.encode(ps, "UTF-8");

            // searchtext is sent empty, so the query carries no filter text.
            String getProfile = clsVariables.Url + "getdmrlist.aspx?UserName=" + username + "&Password=" + password
                    + "&searchtext=";
            System.out.println("OUTPIGV:..........." + clsVariables.Url + "getdmrlist.aspx");


            mGridView = (GridView) rootView.findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

            //Initialize with empty data
            mGridData = new ArrayList<>();
            mGridAdapter = new GridViewAdapter9(getActivity(), R.layout.grid_item_layout8, mGridData, getActivity());
            mGridView.setAdapter(mGridAdapter);

            WebService ws = new WebService(getActivity(), getProfile, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String result) {

                    Integer status = 0;
                    // The result of parseResult is not checked. status is then set to 1, so the
                    // adapter receives mGridData in every case, whether it is empty, full or
                    // partly filled.
                    parseResult(result);
                    status = 1;
                    if (status == 1) {
                        mGridAdapter.setGridData(mGridData);
                    } else {
                        Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    }
                    // Hidden once the response has been handled.
                    mProgressBar.setVisibility(View.GONE);

                }

                @Override
                public void onError() {
                }
            });
            ws.execute();
            // Shown once the request has started, so it stays visible while the request is
            // pending.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads every line and joins them with no separator, so line breaks are dropped; the stream is
     * closed afterwards.
     */
    String streamToString(final InputStream stream) throws IOException {
        final BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = br.readLine()) != null) {
            result += line;
        }
        if (stream != null) {
            stream.close();
        }
        return result;
    }

    /**
     * Appends one GridItem9 per Recharge element, reading lowercase child tags. It shows "No
     * record(s) found" when there are none. On any parse or getValue failure it shows the raw
     * response text instead, and rows added before the failure stay in mGridData.
     */
    private void parseResult(String result) {
        try {
            System.out.println("OUTPSDFSDF:...................." + result);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes encodes with the platform default charset before the parser reads the
            // bytes.
            InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = db.parse(is);
            // normalize merges adjacent text nodes, so getValue reads each tag's full text.
            doc.getDocumentElement().normalize();

            NodeList nodeList = doc.getElementsByTagName("Recharge");

            if (nodeList.getLength() > 0) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element fstElmnt = (Element) node;
                        GridItem9 item = new GridItem9();

                        String ifsc = getValue("ifsc", fstElmnt);
                        String id = getValue("id", fstElmnt);
                        String name = getValue("name", fstElmnt);
                        String ttype = getValue("ttype", fstElmnt);
                        String account = getValue("account", fstElmnt);

                        String bank = getValue("bank", fstElmnt);
                        String status = getValue("status", fstElmnt);
                        String date = getValue("date", fstElmnt);

                        String transid = getValue("transid", fstElmnt);
                        String amount = getValue("amount", fstElmnt);
                        String balance = getValue("balance", fstElmnt);

                        item.setIfsc(ifsc);
                        item.setId(id);
                        item.setName(name);
                        item.setTtype(ttype);
                        item.setAccount(account);
                        item.setBank(bank);
                        item.setStatus(status);
                        item.setDate(date);
                        item.setTransId(transid);
                        item.setAmount(amount);
                        item.setBalance(balance);

                        mGridData.add(item);
                    }
                }
            } else {

                Toast.makeText(getActivity(),"No record(s) found",Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the text of the first child node of the first descendant element named tag, or ""
     * when that element is empty. A missing tag makes item(0) return null and the next call throw,
     * which ends in parseResult's catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        else return "";
    }

}
