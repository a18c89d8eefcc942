/*
 * Lets a user register a bank beneficiary by checking that account number, IFSC and name are
 * filled in, then sending them with stored login and sender details as a query string to a web
 * endpoint from a worker thread. Request callbacks store the raw XML reply in a shared field and
 * post a message number to a handler on the main thread: 0 for an add-beneficiary reply, 1 for an
 * IFSC list reply. The add reply either switches the form to an OTP step or confirms the addition.
 * The IFSC reply fills a searchable dialog whose chosen code is copied back into the IFSC field. A
 * nested filterable adapter backs that list, and a helper shows one-button message dialogs.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AddBene extends Fragment {
    /**
     * Preferences file "MyPrefs", read for Username, Password, sendermobile and senderid when
     * building request URLs, and written with the raw reply once a beneficiary is added.
     */
    SharedPreferences SharedPrefs;
    /**
     * Set just before each request is started and hidden by the handler when the reply arrives, so
     * show and hide act on the same reference.
     */
    CustomProgress customProgress = null;
    /**
     * Reply text shared by both request types; a callback writes it and the handler reads it when
     * the matching message is processed, so only the latest reply is kept.
     */
    String responseMobile = "";
    EditText etAccountNo, etName, etIFSC, etOTP;
    Button bttnSubmit, bttnOTP;
    /**
     * senderid is filled from the "id" element of an "OTP sent" reply.
     */
    String senderid = "", mobile="", name="";
    ProgressDialog progressDialog;
    ImageView imgIfsc;
    View rootView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_add_bene, container, false);
        // Private-mode preferences, so only this app's processes can read the stored credentials
        // and sender values.
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        etAccountNo = (EditText) rootView.findViewById(R.id.etAccountNo);
        etName = (EditText) rootView.findViewById(R.id.etName);
        etIFSC = (EditText) rootView.findViewById(R.id.etIFSC);
        etOTP = (EditText) rootView.findViewById(R.id.etOTP);
        imgIfsc = (ImageView) rootView.findViewById(R.id.imgIfsc);
        bttnSubmit = (Button) rootView.findViewById(R.id.bttnSubmit);
        bttnOTP = (Button) rootView.findViewById(R.id.bttnOTP);

        // Tapping the IFSC icon fetches the bank and IFSC list; the reply is shown as a pick list
        // by handler case 1.
        imgIfsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(getActivity(), getString(R.string.title_pleasewait), false);

                // The request is started off the UI thread; the result comes back through the
                // handler, not through this thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Only UserName and Password are sent. Each value is URL-encoded, and
                            // a missing preference makes URLEncoder.encode throw, which the catch
                            // below only prints.
                            mobile_recharge3(clsVariables.Url + "getifsc.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }).start();
            }
        });

        // Fields are checked in order account number, IFSC, name; the first empty one gets a
        // message and focus, and nothing is sent.
        bttnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etAccountNo.getText().toString().equals("")) {
                    showCustomDialog("Please enter account no");
                    etAccountNo.requestFocus();
                    return;
                }
                if (etIFSC.getText().toString().equals("")) {
                    showCustomDialog("Please enter IFSC");
                    etIFSC.requestFocus();
                    return;
                }
                if (etName.getText().toString().equals("")) {
                    showCustomDialog("Please enter name");
                    etName.requestFocus();
                    return;
                }

                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(getActivity(), getString(R.string.title_pleasewait), false);

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // benemobile and mobile both carry the stored sendermobile value; the
                            // name, IFSC and account number come from the form and are
                            // URL-encoded, so spaces or '&' in a name cannot break the query
                            // string.
                            mobile_recharge2(clsVariables.Url + "addbene.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&benemobile=" + URLEncoder.encode(SharedPrefs.getString("sendermobile", null), "UTF-8") + "&mobile=" + URLEncoder.encode(SharedPrefs.getString("sendermobile", null), "UTF-8") + "&senderid=" + URLEncoder.encode(SharedPrefs.getString("senderid", null), "UTF-8") + "&benename=" + URLEncoder.encode(etName.getText().toString(), "UTF-8") + "&beneifsc=" + URLEncoder.encode(etIFSC.getText().toString(), "UTF-8") + "&accountno=" + URLEncoder.encode(etAccountNo.getText().toString(), "UTF-8"));
                            // Logs the same request with the password replaced by asterisks.
                            System.out.println(clsVariables.Url + "addbene.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=****" + "&benemobile=" + URLEncoder.encode(SharedPrefs.getString("sendermobile", null), "UTF-8") + "&mobile=" + URLEncoder.encode(SharedPrefs.getString("sendermobile", null), "UTF-8") + "&senderid=" + URLEncoder.encode(SharedPrefs.getString("senderid", null), "UTF-8") + "&benename=" + URLEncoder.encode(etName.getText().toString(), "UTF-8") + "&beneifsc=" + URLEncoder.encode(etIFSC.getText().toString(), "UTF-8") + "&accountno=" + URLEncoder.encode(etAccountNo.getText().toString(), "UTF-8"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }).start();
            }
        });

        bttnOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty OTP field is rejected with a message and focus before anything starts.
                if (etOTP.getText().toString().equals("")) {
                    showCustomDialog("Please enter otp");
                    etOTP.requestFocus();
                    return;
                } else {
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(getActivity(), getString(R.string.title_pleasewait), false);

                    new Thread(new Runnable() {
                        public void run() {
                        }

                    }).start();
                }
            }
        });

        return rootView;
    }

    /**
     * Sends the add-beneficiary request and routes its reply to handler case 0. If creating or
     * starting the request throws, the exception message takes the reply's place and goes down the
     * same parsing path.
     */
    private void mobile_recharge2(String url) {
        try {
            new WebService(getActivity(), url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // The field is written before the message is posted, so the handler always
                    // finds the reply in place when it reads it.
                    responseMobile = responseData;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {

                }
            }).execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Same pattern as mobile_recharge2, but for the IFSC list, with replies routed to handler case
     * 1.
     */
    private void mobile_recharge3(String url) {
        try {
            new WebService(getActivity(), url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {

                }
            }).execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The progress indicator is hidden before parsing, so it also goes away when
                    // parsing fails.
                    customProgress.hideProgress();
                    try {
                        String status, message;
                        System.out.println("Response: " + responseMobile);
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Entity references are not expanded when the reply is parsed.
                        factory.setExpandEntityReferences(false);
                        DocumentBuilder db = factory.newDocumentBuilder();
                        // getBytes uses the platform default charset, and the parser reads those
                        // bytes back.
                        InputSource inStream = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(inStream);
                        doc.getDocumentElement().normalize();

                        // Only the first <data> element is read; if there is none, nothing is
                        // shown to the user.
                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Element el = (Element) nList.item(0);
                            status = getValue("status", el);
                            message = getValue("message", el);

                            // Both status and message must match exactly. For example, status
                            // "Success" with message "OTP sent" moves to the OTP step, while
                            // "Success" with any other message falls through to the plain message
                            // dialog.
                            if (status.equals("Success") && message.equals("OTP sent")) {
                                senderid = getValue("id", el);
                                // Hides the submit button and shows the OTP field and button, so
                                // the form now offers only OTP entry; the name is locked so it
                                // cannot change between steps.
                                bttnSubmit.setVisibility(View.GONE);
                                bttnOTP.setVisibility(View.VISIBLE);
                                etOTP.setVisibility(View.VISIBLE);
                                etName.setEnabled(false);
                            } else if (status.equals("Success") && message.equals("Beneficiary added")) {
                                // Clears the form so the same beneficiary is not submitted again.
                                etAccountNo.getText().clear();
                                etIFSC.getText().clear();
                                etName.getText().clear();

                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                // The raw XML reply is saved under "data"; commit writes
                                // synchronously on this thread before the message is shown.
                                editor.putString("data", responseMobile);
                                editor.commit();
                                showCustomDialog(message);
                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception ex) {
                        // A parse error, or a missing status, message or id tag, ends up here and
                        // its message is shown.
                        showCustomDialog(ex.getMessage());
                    }
                    break;

                case 1:
                    customProgress.hideProgress();
                    // A fresh list is made on every reply, so entries never pile up across
                    // repeated lookups.
                    mProductArrayList = new ArrayList<>();
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        factory.setExpandEntityReferences(false);
                        DocumentBuilder db = factory.newDocumentBuilder();
                        InputSource inStream = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(inStream);
                        doc.getDocumentElement().normalize();
                        NodeList nList = doc.getElementsByTagName("Recharge");

                        if (nList.getLength() > 0) {
                            // Each <Recharge> element becomes one Product from its Bank, IFSCode
                            // and Id children; getValue throws if any of them is absent, which
                            // aborts the whole list.
                            for (int i = 0; i < nList.getLength(); i++) {
                                Node nNode = nList.item(i);
                                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element eElement = (Element) nNode;
                                    String bank = getValue("Bank", eElement);
                                    String IFSCode = getValue("IFSCode", eElement);
                                    String id = getValue("Id", eElement);
                                    mProductArrayList.add(new Product(id, bank, IFSCode));
                                }
                            }
                        }
                        // The adapter starts with its original and displayed lists being the same
                        // list.
                        adapter1 = new MyAdapter(getActivity(), mProductArrayList);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        View view = getActivity().getLayoutInflater().inflate(R.layout.list_view, null);

                        EditText editText = (EditText) view.findViewById(R.id.search);
                        ListView listView = (ListView) view.findViewById(R.id.listView);
                        // tvIfsc belongs to the dialog layout; row clicks write the chosen code
                        // into it, and Ok reads it back.
                        tvIfsc = (TextView) view.findViewById(R.id.tvIfsc);
                        listView.setAdapter(adapter1);

                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Every keystroke re-runs the bank-name prefix filter with the
                                // whole current text.
                                adapter1.getFilter().filter(s.toString());
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });

                        // With cancel disabled, back or an outside tap does not close the dialog;
                        // only Ok or Cancel do.
                        builder.setCancelable(false);
                        builder.setView(view);

                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Copies whatever tvIfsc holds into the form; if no row was
                                // clicked, that is the text the layout gave it.
                                etIFSC.setText(tvIfsc.getText().toString());
                            }
                        });

                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        final AlertDialog dialog = builder.create();
                        // Button colours are set in the show listener because getButton returns
                        // the buttons only once the dialog has been created and shown.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @SuppressLint("ResourceAsColor")
                            @Override
                            public void onShow(DialogInterface arg0) {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                            }
                        });
                        dialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // On failure the raw reply text is shown as-is instead of an exception
                        // message.
                        showCustomDialog(responseMobile);
                    }
                    break;

                case 2:
                    progressDialog.dismiss();
                    WebView wv = new WebView(getActivity());
                    // The reply is rendered as HTML inside a WebView placed in an alert dialog.
                    wv.loadData(responseMobile, "text/html", "utf-8");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setView(wv);
                    alertDialog.setIcon(R.drawable.ic_menu_gallery);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.show();
                    break;

                case 3:
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Returns the text of the first child of the first descendant named tag, or "" when that
     * element has no children. It throws a NullPointerException when no such descendant exists,
     * because item(0) is then null. For example, <data><status>Success</status></data> with tag
     * "status" gives "Success", and <status/> gives "".
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0) != null ? (nodes.item(0)).getNodeValue() : "";
    }

    private ArrayList<Product> mProductArrayList = new ArrayList<Product>();
    private MyAdapter adapter1;
    TextView tvIfsc;

    /**
     * List adapter for the IFSC dialog: rows show bank names, a row tap puts that bank's IFSC into
     * tvIfsc, and getFilter narrows rows by bank-name prefix.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {

        private class ViewHolder {
            TextView tvName, tvPrice;
            LinearLayout llContainer;
        }

        /**
         * Full unfiltered list, which every filter pass searches.
         */
        private ArrayList<Product> mOriginalValues; // Original Values
        /**
         * List the rows currently show; replaced by each filter result.
         */
        private ArrayList<Product> mDisplayedValues;    // Values to be displayed
        LayoutInflater inflater;

        public MyAdapter(Context context, ArrayList<Product> products) {
            this.mOriginalValues = products;
            this.mDisplayedValues = products;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not a Product; row data is read straight from
            // mDisplayedValues.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Recycled row views keep their ViewHolder in the view tag, which avoids findViewById
            // on every bind.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.ifsc_row, null);
                holder.llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
                holder.tvName = (TextView) view.findViewById(R.id.tvName);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tvName.setText(mDisplayedValues.get(position).Bank);
            // The listener is set again on every bind because a recycled row can now stand for a
            // different position.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads mDisplayedValues at click time, so the position indexes the filtered
                    // list that is on screen.
                    tvIfsc.setText(mDisplayedValues.get(position).IFSCode);
                }
            });
            return view;
        }

        @Override
        public Filter getFilter() {
            // A new Filter object is made on each call. performFiltering runs on the Filter's
            // worker thread, and publishResults runs on the main thread.
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Swapping the displayed list and notifying is all that updates the rows;
                    // mOriginalValues is left untouched.
                    mDisplayedValues = (ArrayList<Product>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<Product> FilteredArrList = new ArrayList<Product>();

                    // Keeps a copy of the shown list as the original when no original list is
                    // held.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Product>(mDisplayedValues);     // saves the original data in mOriginalValues
                    }

                    // An empty or null query restores the full list.
                    if (constraint == null || constraint.length() == 0) {
                        results.count = mOriginalValues.size();     // set the Original result to return
                        results.values = mOriginalValues;
                    } else {
                        // Matching ignores case and checks only the start of the bank name. For
                        // example, typing "No" becomes "no", which matches "North Bank" but not
                        // "Bank North".
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String bank = mOriginalValues.get(i).Bank;
                            if (bank.toLowerCase().startsWith(constraint.toString())) {
                                // Matches are added as new Product copies with the same Id, Bank
                                // and IFSCode.
                                FilteredArrList.add(new Product(mOriginalValues.get(i).Id, mOriginalValues.get(i).Bank, mOriginalValues.get(i).IFSCode));
                            }
                        }

                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;  // set the Filtered result to return
                    }
                    return results;
                }
            };
        }
    }

    /**
     * Shows msg in a dialog from the my_dialog layout; its own Ok button, not a dialog button,
     * closes it.
     */
    private void showCustomDialog(String msg) {
        // attachToRoot is false, so the parent lookup only affects layout parameters, and the view
        // is handed to the dialog separately.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog, (ViewGroup) rootView.findViewById(android.R.id.content), false);

        TextView text = (TextView) v.findViewById(R.id.tvDialogText);
        text.setText(msg);

        Button dialogButton = (Button) v.findViewById(R.id.buttonOk);

        // create alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(v);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

        // The dismiss listener is attached after show(); the final alertDialog reference lets the
        // click handler close this exact dialog.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}
