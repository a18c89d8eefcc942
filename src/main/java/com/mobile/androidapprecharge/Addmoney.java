/*
 * Screen for adding money to the user's Main or DMR balance through a UPI payment, with every
 * server call made on a worker thread and every reply handled on the main thread. Tapping Add
 * checks the amount, sends updatepayment.aspx with a random reference, and on a Success reply
 * requests getupi.aspx. The UPI app's result, received in onActivityResult, is parsed and reported
 * to updatepayrequestupi.aspx as Accepted or Rejected. Each WebService callback stores its reply
 * in responseMobile and then posts a message code (11, 33, 44 or 0), so handler reads the matching
 * reply. transid links the first request to the later status report.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Addmoney extends AppCompatActivity {

    /**
     * Preferences file "MyPrefs", read for Username, Password and pinsecurity, and written with
     * Balance and Balance2 after a successful credit or UPI reply.
     */
    SharedPreferences SharedPrefs;
    TextView tvValidate;
    RecyclerViewClickListener listener;
    ArrayList<GridItemUpi> mGridData;
    Button bttnAdd;
    TextView tvAdmintext;
    RecyclerView recyclerView;
    /**
     * Tracks the label of the checked balance radio button; the request URLs read
     * rbMain.isChecked() instead.
     */
    String wallettype = "Main";
    /**
     * Random reference made on each Add tap and sent as UPIRefno both in the first request and in
     * the later status report, which ties the two server calls together.
     */
    String transid = "";
    /**
     * Sent as the message parameter of the status report; parseResult declares a local variable of
     * the same name, so it does not write this field.
     */
    String paymentname = "";
    /**
     * Reference parsed from the UPI app's response (ApprovalRefNo or txnRef) and sent as TranNo in
     * the status report.
     */
    String originaltransid = "";
    /**
     * Request code that onActivityResult matches to handle a UPI app result.
     */
    final int UPI_PAYMENT = 0;
    EditText etAmount;
    RadioButton rbMain;
    RadioButton rbDMR;
    RadioGroup rgBalance;
    /**
     * Set by the text watcher: true only when the last non-empty text was between 500 and 25000
     * inclusive; clearing the field leaves the previous value in place.
     */
    boolean validamt = false;
    CustomProgress customProgress;
    AlertDialog dialog=null;
    /**
     * Shared between the WebService callbacks and handler: each callback writes it before posting
     * its code, and the handler case then parses it as XML.
     */
    String responseMobile = "";
    /**
     * Cancelled after a successful credit or UPI reply when it is not null.
     */
    AlertDialog dialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmoney);

        // Called right after setContentView so the custom enter animation replaces the default
        // transition for this screen.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Add Money");

        // Private preferences that hold the login credentials used in every request URL below.
        SharedPrefs = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the Up arrow; onOptionsItemSelected finishes the activity when it is tapped.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tvValidate = (TextView) findViewById(R.id.tvValidate);

        etAmount = (EditText) findViewById(R.id.etAmount);
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips empty text so parseInt is never called on "", and validamt keeps its
                // earlier value in that case.
                if (s.toString().length() > 0) {
                    // Inclusive range check: "499" makes validamt false and shows tvValidate,
                    // "500" or "25000" makes it true and hides it, and "25001" makes it false.
                    if (Integer.parseInt(s.toString()) >= 500 && Integer.parseInt(s.toString()) <= 25000) {
                        validamt = true;
                        tvValidate.setVisibility(View.GONE);
                    } else {
                        validamt = false;
                        tvValidate.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        tvAdmintext = (TextView) findViewById(R.id.tvAdmintext);
        // Builds the label from the app_name string resource, so it follows whatever name the
        // resources give the app.
        tvAdmintext.setText("to " + getString(R.string.app_name) + " admin");

        rbMain = (RadioButton) findViewById(R.id.rbMain);
        rbDMR = (RadioButton) findViewById(R.id.rbDMR);
        rgBalance = (RadioGroup) findViewById(R.id.rgBalance);

        bttnAdd = (Button) findViewById(R.id.bttnAdd);

        rgBalance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the checked button by the id the group passes in, then copies its text
                // only when that text is exactly "Main" or "DMR".
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                if (radioButton.getText().equals("Main")) {
                    wallettype = radioButton.getText().toString();
                } else if (radioButton.getText().equals("DMR")) {
                    wallettype = radioButton.getText().toString();
                }
            }
        });

        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text is tested first so the parseInt in the next branch never sees an
                // empty string; the branches then check a non-positive amount, then the 500 to
                // 25000 range kept in validamt.
                if (etAmount.getText().toString().equals("")) {
                    etAmount.requestFocus();
                    showCustomDialog("Please enter amount");
                } else if (Integer.parseInt(etAmount.getText().toString()) <= 0) {
                    etAmount.requestFocus();
                    showCustomDialog("Please enter valid amount");
                } else if (validamt == false) {
                    etAmount.requestFocus();
                    showCustomDialog("Please enter valid amount");
                } else {

                    // The progress indicator is shown before the worker thread starts; handler
                    // case 11 hides it when the reply arrives.
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(Addmoney.this, getString(R.string.app_name), false);

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // nextInt(1000000000) gives a value from 0 to 999,999,999, which
                                // is stored in transid before the request so the later status
                                // report can send the same reference.
                                Random rand = new SecureRandom();
                                int n = rand.nextInt(1000000000);

                                transid = String.valueOf(n);

                                // Registers a UPI payment request with bankid 0, the balance type
                                // taken from rbMain, and the random number URL-encoded as
                                // UPIRefno; the reply goes to handler case 11.
                                sendpaymentreq(clsVariables.Url + "updatepayment.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&bankid="
                                        + 0 + "&mode=UPI&balancetype=" + (rbMain.isChecked() ? "Main" : "DMR") + "&android=1&amount=" + etAmount.getText().toString() + "&UPIRefno=" + URLEncoder.encode(String.valueOf(n), "UTF-8") + "&message=");

                            } catch (Exception e) {
                                // A failure here, such as an encoding error, is only printed; no
                                // message is posted to handler from this block.
                                e.printStackTrace();
                            }

                        }
                    }).start();

                }

            }
        });

    }

    /**
     * Starts a WebService call for the given URL, and in both the callback path and the exception
     * path sets responseMobile and then posts code 11, so the handler runs either way.
     */
    private void sendpaymentreq(String input) {
        try {
            // Logs the URL with the Password value masked: the regex replaces everything after
            // "Password=" up to the next "&", so "Password=abc&bankid=0" is logged as
            // "Password=****&bankid=0".
            System.out.println("output:....." + input.replaceAll("Password=[^&]*", "Password=****"));
            WebService webService = new WebService(Addmoney.this, input, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseMob) {
                    responseMobile = responseMob;
                    handler.sendEmptyMessage(11);
                }

                // Posts nothing, so handler is reached only through onTaskDone or a thrown
                // exception.
                public void onError() {

                }

            });
            webService.execute();

        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(11);
        }
    }

    /**
     * Shows progress and, on a worker thread, sends a self credit transfer for the entered amount
     * with the given PIN; the reply reaches handler case 0 through mobile_recharge2.
     */
    private void creditbalance(final String pin) {

        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(Addmoney.this, getString(R.string.app_name), false);

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Main balance uses CreditTransfer.aspx and DMR uses CreditTransfer2.aspx; the
                    // two URLs differ only in the page name, and the logged-in user is sent as
                    // both CreditUser and Username1.
                    if (rbMain.isChecked()) {
                        mobile_recharge2(clsVariables.Url + "CreditTransfer.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&TransType=C&CreditUser="
                                + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Amount=" + etAmount.getText().toString() + "&Remarks=&Username1=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&PIN=" + pin + "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null));
                    } else {
                        mobile_recharge2(clsVariables.Url + "CreditTransfer2.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&TransType=C&CreditUser="
                                + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Amount=" + etAmount.getText().toString() + "&Remarks=&Username1=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&PIN=" + pin + "&pinsecurity=" + SharedPrefs.getString("pinsecurity", null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Same pattern as sendpaymentreq, but the reply for the UPI request is posted as code 33.
     */
    private void sendupi(String input) {
        try {
            System.out.println("output:....." + input.replaceAll("Password=[^&]*", "Password=****"));
            WebService webService = new WebService(Addmoney.this, input, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseMob) {
                    responseMobile = responseMob;
                    handler.sendEmptyMessage(33);
                }

                public void onError() {

                }

            });
            webService.execute();

        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(33);
        }
    }

    /**
     * Handles only the UPI_PAYMENT request code and turns every outcome into a one-element list,
     * so upiPaymentDataOperation always receives exactly one string to parse.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UPI_PAYMENT:
                // A result code of RESULT_OK or 11 with data is treated as a reply from the UPI
                // app; its "response" extra may be null, and upiPaymentDataOperation replaces null
                // with "discard".
                if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                    if (data != null) {
                        String transnid = data.getStringExtra("response");
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(transnid);
                        upiPaymentDataOperation(dataList);
                    } else {
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add("nothing");
                        upiPaymentDataOperation(dataList);
                    }
                } else {
                    // Cancelled or other result codes pass "nothing", which has no key=value pair,
                    // so the status stays empty and the payment is reported as Rejected.
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
                break;
        }
    }

    /**
     * Parses the UPI app's response and reports it to the server; success is reported as Accepted,
     * while failure or an unknown status is reported as Rejected. The reply reaches handler case
     * 44.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        if (isConnectionAvailable(Addmoney.this)) {
            String str = data.get(0);
            String refNo = "";
            if (str == null) str = "discard";
            String status = "";
            // The response is read as "&"-separated key=value pairs; for example
            // "txnId=9&Status=SUCCESS&ApprovalRefNo=123" gives status "success" and refNo "123".
            String response[] = str.split("&");
            for (int i = 0; i < response.length; i++) {
                String equalStr[] = response[i].split("=");
                // Pieces without "=" are skipped; keys are compared case-insensitively, and when a
                // key repeats the last match wins.
                if (equalStr.length >= 2) {
                    if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                        status = equalStr[1].toLowerCase();
                    } else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase()) || equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                        refNo = equalStr[1];
                    }
                }
            }

            // Stored in a field because the worker threads below build their URL from
            // originaltransid rather than from the local variable.
            originaltransid = refNo;

            // Status is lower-cased during parsing, so "SUCCESS", "Success" and "success" all take
            // this branch.
            if (status.equals("success")) {
                //Code to handle successful transaction here.

                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(Addmoney.this, getString(R.string.app_name), false);

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            updatepayment(clsVariables.Url + "updatepayrequestupi.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8") + "&UPIRefno=" + transid + "&TranNo=" + originaltransid + "&status=Accepted&message=" + URLEncoder.encode(paymentname, "UTF-8"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();

                // The toast appears right away, based only on the UPI app's status and before the
                // server has confirmed the update.
                Toast.makeText(Addmoney.this, "Transaction successful.", Toast.LENGTH_SHORT).show();
                Log.d("UPI", "responseStr: " + refNo);
            } else if ("failure".equals(status)) {
                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(Addmoney.this, getString(R.string.app_name), false);

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            updatepayment(clsVariables.Url + "updatepayrequestupi.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8") + "&UPIRefno=" + transid + "&TranNo=" + originaltransid + "&status=Rejected&message=" + URLEncoder.encode(paymentname, "UTF-8"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();

                Toast.makeText(Addmoney.this, "Transaction failed.Please try again", Toast.LENGTH_SHORT).show();
            } else {
                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(Addmoney.this, getString(R.string.app_name), false);

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            updatepayment(clsVariables.Url + "updatepayrequestupi.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8") + "&UPIRefno=" + transid + "&TranNo=" + originaltransid + "&status=Rejected&message=" + URLEncoder.encode(paymentname, "UTF-8"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();

                Toast.makeText(Addmoney.this, "Transaction failed.Please try again", Toast.LENGTH_SHORT).show();
            }
        } else {
            // When offline nothing is sent to the server; only this toast is shown.
            Toast.makeText(Addmoney.this, "Internet connection is not available. Please check and try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when the ConnectivityManager exists and the active network is present,
     * connected and available; otherwise it returns false.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()
                    && netInfo.isConnectedOrConnecting() && netInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds mGridData from XML, making one GridItemUpi for each Recharge element from its Name,
     * Image, Id, App and UpiId children. Returns "found" when at least one Recharge element exists
     * and parsing completes. If there are no such elements, or the XML or a missing child tag
     * throws, it returns "notfound", and mGridData keeps any items added before the failure.
     */
    final String parseResult(String str) {
        try {
            System.out.println(str);
            GridItemUpi item;
            // A fresh list on every call, so items from an earlier parse never carry over.
            mGridData = new ArrayList<>();
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(str.getBytes()));
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();

                NodeList nList = doc.getElementsByTagName("Recharge");
                if (nList.getLength() > 0) {
                    for (int i = 0; i < nList.getLength(); i++) {
                        Node node = nList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element e = (Element) node;

                            item = new GridItemUpi();

                            String paymentname = getValue("Name", e);
                            String paymentimage = getValue("Image", e);
                            String paymentid = getValue("Id", e);
                            String paymentapp = getValue("App", e);
                            String paymentupiid = getValue("UpiId", e);

                            item.setName(paymentname);
                            item.setImage(paymentimage);
                            item.setId(paymentid);
                            item.setApp(paymentapp);
                            item.setUpiid(paymentupiid);

                            mGridData.add(item);

                        }

                    }
                    return "found";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "notfound";
    }

    /**
     * Same pattern as sendpaymentreq, but the credit transfer reply is posted as code 0.
     */
    private void mobile_recharge2(String input) {
        try {
            System.out.println("output:....." + input.replaceAll("Password=[^&]*", "Password=****"));
            WebService webService = new WebService(Addmoney.this, input, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseMob) {
                    responseMobile = responseMob;
                    handler.sendEmptyMessage(0);
                }

                public void onError() {

                }

            });
            webService.execute();

        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Same pattern as sendpaymentreq, but the status report reply is posted as code 44.
     */
    private void updatepayment(String input) {
        try {
            System.out.println("output:....." + input.replaceAll("Password=[^&]*", "Password=****"));
            WebService webService = new WebService(Addmoney.this, input, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseMob) {
                    responseMobile = responseMob;
                    handler.sendEmptyMessage(44);
                }

                public void onError() {

                }

            });
            webService.execute();

        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(44);
        }
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * handleMessage runs there and can safely touch views. Each case hides the progress indicator
     * first, then reads the first data element of responseMobile.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message mesg) {

            switch (mesg.what) {
                // Credit transfer reply: "Success" (case-sensitive) saves balance and balance2
                // with commit, shows the message and clears the amount; any other status only
                // shows the message.
                case 0:
                    customProgress.hideProgress();

                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodLst = doc.getElementsByTagName("data");
                        // When the reply has no data element, no dialog is shown; only the
                        // progress indicator has been hidden.
                        if (nodLst.getLength() > 0) {
                            Element fstElmnt = (Element) nodLst.item(0);
                            String status = getValue("status", fstElmnt);
                            String message = getValue("message", fstElmnt);
                            if (status.equals("Success")) {

                                String balance = getValue("balance", fstElmnt);
                                String balance2 = getValue("balance2", fstElmnt);
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("Balance", balance);
                                editor.putString("Balance2", balance2);
                                editor.commit();

                                showCustomDialog(message);

                                etAmount.setText("");

                                if (dialog1 != null) {
                                    dialog1.cancel();
                                }
                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures, including a null responseMobile after an exception with
                        // no message, end here and show the exception message.
                        showCustomDialog(e.getMessage());
                    }

                    break;
                // Status report reply: it uses showCustomDialog2, so tapping OK also closes this
                // screen; on Success it first clears the amount and resets the choice to Main.
                case 44:
                    customProgress.hideProgress();

                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodLst = doc.getElementsByTagName("data");
                        if (nodLst.getLength() > 0) {
                            Element fstElmnt = (Element) nodLst.item(0);
                            String status = getValue("status", fstElmnt);
                            String message = getValue("message", fstElmnt);
                            if (status.equals("Success")) {
                                etAmount.setText("");

                                rbMain.setChecked(true);

                                showCustomDialog2(message);
                            } else {
                                showCustomDialog2(message);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog2(e.getMessage());
                    }

                    break;
                // getupi reply, handled exactly like case 0: balances are saved on Success and the
                // message is shown.
                case 33:
                    customProgress.hideProgress();

                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodLst = doc.getElementsByTagName("data");
                        if (nodLst.getLength() > 0) {
                            Element fstElmnt = (Element) nodLst.item(0);
                            String status = getValue("status", fstElmnt);
                            String message = getValue("message", fstElmnt);
                            if (status.equals("Success")) {

                                String balance = getValue("balance", fstElmnt);
                                String balance2 = getValue("balance2", fstElmnt);
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("Balance", balance);
                                editor.putString("Balance2", balance2);
                                editor.commit();

                                showCustomDialog(message);

                                etAmount.setText("");

                                if (dialog1 != null) {
                                    dialog1.cancel();
                                }
                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }

                    break;
                // Reply to the first payment request: on Success it starts a worker thread that
                // requests getupi.aspx, and the reply goes to case 33. The progress indicator has
                // already been hidden and is not shown again for that request.
                case 11:
                    customProgress.hideProgress();

                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodLst = doc.getElementsByTagName("data");
                        if (nodLst.getLength() > 0) {
                            Element fstElmnt = (Element) nodLst.item(0);
                            String status = getValue("status", fstElmnt);
                            String message = getValue("message", fstElmnt);
                            if (status.equals("Success")) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            sendupi(clsVariables.Url + "getupi.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).start();

                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }

                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Returns the text of the first child of the first descendant named tag, or "" when that
     * element has no children. If the tag is absent, item(0) is null and a NullPointerException is
     * thrown, which callers catch in their try blocks.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node != null ? node.getNodeValue() : "";
    }

    /**
     * Shows message in the my_dialog layout; tapping OK only dismisses the dialog, so the user
     * stays on this screen.
     */
    private void showCustomDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // Inflated with the content view as parent but not attached, so the layout gets its
        // parameters while the AlertDialog owns the view.
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);
        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Same dialog as showCustomDialog, but OK also calls finish(), ending the screen after a
     * payment status reply.
     */
    private void showCustomDialog2(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);
        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes this screen without any network call.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns true without inflating a menu, so no options items are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
