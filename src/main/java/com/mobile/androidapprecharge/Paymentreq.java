/*
 * Lets a logged-in user report a deposit. On start it fetches the bank list from getbanks.aspx
 * with the saved credentials and fills spBanks behind a placeholder at index 0. Submit checks
 * bank, mode, amount and reference in that order, then sends updatepayment.aspx from a worker
 * thread. The reply lands in responseMobile, and message 0 makes handler parse the data element,
 * reset the form on "Success" and show the server message either way. griditem and worldlist are
 * built side by side, so a spinner position picks the matching bank id.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class Paymentreq extends AppCompatActivity {

    SharedPreferences SharedPrefs;
    Spinner spBanks, spMode;
    EditText etAmount, etRefNo;
    RadioButton rbMain;
    Button bttnSubmit;
    ProgressBar mProgressBar;
    /**
     * Parallel to worldlist: index i in both lists is the same bank, with the placeholder (opcode
     * "0") at index 0. The bank id lookup on submit depends on this pairing.
     */
    ArrayList<GridItem> griditem;
    /**
     * Labels shown in spBanks, in the form "Bank - AccountNo".
     */
    ArrayList<String> worldlist;
    CustomProgress customProgress;
    /**
     * Written by the submit listener, or by sendpaymentreq's catch, just before message 0 is sent;
     * handler then reads it.
     */
    String responseMobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentreq);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Payment Request");
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        spBanks = (Spinner) findViewById(R.id.spBanks);
        spMode = (Spinner) findViewById(R.id.spMode);
        etAmount = (EditText) findViewById(R.id.etAmount);
        etRefNo = (EditText) findViewById(R.id.etRefNo);
        rbMain = (RadioButton) findViewById(R.id.rbMain);
        bttnSubmit = (Button) findViewById(R.id.bttnSubmit);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Index 0 is a placeholder, so the submit check rejects position 0. The chosen label
        // itself is sent as the mode, for example "NEFT".
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                new String[]{" - Select Mode - ", "Cash", "NEFT", "IMPS", "Cheque"});
        modeAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spMode.setAdapter(modeAdapter);

        // Starts before any click is possible. Until the reply arrives, spBanks has no adapter,
        // its selected position is -1, and the <= 0 check asks the user to select a bank.
        getbanks();

        bttnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // <= 0 covers both the placeholder at 0 and -1 when nothing is selected.
                if (spBanks.getSelectedItemPosition() <= 0) {
                    showCustomDialog("Please select bank");
                } else if (spMode.getSelectedItemPosition() <= 0) {
                    showCustomDialog("Please select mode");
                } else if (etAmount.getText().toString().equals("")) {
                    etAmount.requestFocus();
                    showCustomDialog("Please enter amount");
                } else if (etRefNo.getText().toString().equals("")) {
                    etRefNo.requestFocus();
                    showCustomDialog("Please enter reference no");
                } else {
                    // Position is at least 1 here, so it skips the placeholder in griditem. The
                    // values are read on the main thread into finals, so the worker uses the
                    // selection as it was at click time.
                    final String bankid = griditem.get(spBanks.getSelectedItemPosition()).getOpcode();
                    final String mode = spMode.getSelectedItem().toString();
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(Paymentreq.this, getString(R.string.app_name), false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // Credentials, mode and reference are URL-encoded; bankid and
                                // amount are appended as they are. balancetype is Main when rbMain
                                // is checked and DMR otherwise, and message is sent empty.
                                sendpaymentreq(clsVariables.Url + "updatepayment.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&bankid="
                                        + bankid + "&mode=" + URLEncoder.encode(mode, "UTF-8") + "&balancetype=" + (rbMain.isChecked() ? "Main" : "DMR") + "&android=1&amount=" + etAmount.getText().toString() + "&UPIRefno=" + URLEncoder.encode(etRefNo.getText().toString(), "UTF-8") + "&message=");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Builds the getbanks.aspx URL from the saved credentials. The listener fills spBanks from the
     * worldlist that parseResult rebuilds, then hides the progress bar.
     */
    private void getbanks() {
        try {
            String getservice = clsVariables.Url + "getbanks.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
            new WebService(this, getservice, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    parseResult(response);
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                            Paymentreq.this, android.R.layout.simple_spinner_item, worldlist);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                    spBanks.setAdapter(spinnerArrayAdapter);
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                }
            }).execute();
            // Shown only after execute returns. If encoding the credentials throws, the catch
            // skips both the request and this line.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds both lists from scratch with the placeholder first, so the bank spinner has at
     * least one entry even when parsing fails.
     */
    private void parseResult(String result) {
        griditem = new ArrayList<>();
        worldlist = new ArrayList<>();
        GridItem item2 = new GridItem();
        item2.setTitle(" - Select Bank - ");
        item2.setOpcode("0");
        griditem.add(item2);
        worldlist.add(" - Select Bank - ");
        try {
            DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = documentBuilder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();
            NodeList nodeList = doc.getElementsByTagName("Recharge");
            // With no Recharge elements, only the placeholder remains and a toast reports that
            // nothing was found.
            if (nodeList.getLength() > 0) {
                for (int loop = 0; loop < nodeList.getLength(); loop++) {
                    Node node = nodeList.item(loop);
                    // Guards the cast to Element below.
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element elem = (Element) node;
                        GridItem item = new GridItem();
                        // Joins the bank name and account number; for example, Bank "ABC" and
                        // AccountNo "1234" give "ABC - 1234". The Id becomes the opcode that
                        // submit sends as bankid.
                        String bank = getValue("Bank", elem) + " - " + getValue("AccountNo", elem);
                        item.setTitle(bank);
                        item.setOpcode(getValue("Id", elem));
                        griditem.add(item);
                        worldlist.add(bank);
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports only onTaskDone. The catch covers exceptions thrown while creating or starting the
     * WebService and sends their message through the same handler path, so the progress still gets
     * hidden.
     */
    private void sendpaymentreq(String input) {
        try {
            new WebService(Paymentreq.this, input, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseMob) {
                    responseMobile = responseMob;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                }
            }).execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Bound to the main looper when the activity is constructed, so handleMessage can update
     * views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message mesg) {
            switch (mesg.what) {
                case 0:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nodLst = doc.getElementsByTagName("data");
                        if (nodLst.getLength() > 0) {
                            Element fstElmnt = (Element) nodLst.item(0);
                            String status = getValue("status", fstElmnt);
                            String message = getValue("message", fstElmnt);
                            // On an exact "Success" the form resets to the placeholders, empty
                            // fields and the Main balance. The server message is then shown for
                            // both outcomes.
                            if (status.equals("Success")) {
                                spBanks.setSelection(0);
                                spMode.setSelection(0);
                                etAmount.setText("");
                                etRefNo.setText("");
                                rbMain.setChecked(true);
                            }
                            showCustomDialog(message);
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Text of the first child of the first element named tag, or "" when that element is empty. It
     * throws when the tag is absent; handler's catch shows a dialog, and parseResult's catch shows
     * a toast.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node != null ? node.getNodeValue() : "";
    }

    /**
     * Builds a fresh my_dialog alert on each call; its OK button only dismisses it.
     */
    private void showCustomDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
