/*
 * Confirms deleting a beneficiary with an OTP. It shows the name, bank, IFSC and account from the
 * launching intent, and on submit sends a request on a background thread. The request carries the
 * stored credentials, sender id and sender mobile, plus the intent's "id" extra and the typed OTP.
 * The WebService reply goes into responseMobile and is posted as message 0 to handler, which
 * parses the XML. On status "Success" it saves the raw reply, clears the OTP, closes the screen
 * and toasts the message; otherwise it shows the message in a dialog.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DeleteBene extends AppCompatActivity {

    SharedPreferences SharedPrefs;
    EditText etOTP;
    TextView tvAccountName, tvBank, tvIFSC, tvAccountNo;
    CustomProgress customProgress;
    Button bttnTransfer, bttnResend;
    /**
     * Filled by the WebService callback or the catch in mobile_recharge2 before message 0 is
     * posted, then parsed by handler.
     */
    String responseMobile = "";
    /**
     * Kept as a field so the background thread can still read the "id" extra when building the
     * request.
     */
    Intent intent;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Document doc = null;
            switch (msg.what) {
                case 0:
                    // Hiding the progress first ensures it disappears even if the reply fails to
                    // parse.
                    customProgress.hideProgress();
                    System.out.println("Response: " + responseMobile);
                    try {
                        //document element
                        DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();

                        //get the data from server
                        NodeList nodeLst = doc.getElementsByTagName("data");
                        // A reply without a <data> element leaves the screen open with no message
                        // shown.
                        if (nodeLst.getLength() > 0) {
                            Element fstElmnt = (Element) nodeLst.item(0);
                            String status = getValue("status", fstElmnt);
                            String message = getValue("message", fstElmnt);
                            if (status.equals("Success")) {
                                // Stores the whole raw reply under "data" in MyPrefs. commit
                                // writes it synchronously before the activity finishes.
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("data", responseMobile);
                                editor.commit();
                                etOTP.setText("");
                                finish();
                                // Uses the application context so the toast can still show after
                                // this activity has finished.
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors, including a missing status or message tag, show the
                        // exception text in a dialog.
                        showCustomDialog(e.getMessage());
                    }
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_bene);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Delete Beneficiary");
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        intent = getIntent();

        etOTP = (EditText) findViewById(R.id.etOTP);
        tvAccountName = (TextView) findViewById(R.id.tvAccountName);
        tvBank = (TextView) findViewById(R.id.tvBank);
        tvIFSC = (TextView) findViewById(R.id.tvIFSC);
        tvAccountNo = (TextView) findViewById(R.id.tvAccountNo);

        tvAccountName.setText(intent.getStringExtra("name"));
        tvBank.setText(intent.getStringExtra("bank"));
        tvIFSC.setText(intent.getStringExtra("ifsc"));
        tvAccountNo.setText(intent.getStringExtra("account"));

        bttnTransfer = (Button) findViewById(R.id.bttnTransfer);
        bttnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The OTP is only checked for emptiness; its length and content go to the server
                // unchecked.
                if (etOTP.getText().toString().equals("")) {
                    etOTP.requestFocus();
                    showCustomDialog("Please enter OTP");
                } else {
                    customProgress = CustomProgress.getInstance();
                    // The progress is titled with the app name and created before the request
                    // thread starts.
                    customProgress.showProgress(DeleteBene.this, getString(R.string.app_name), false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // senderid is appended without encoding, while every other value
                                // is URL-encoded as UTF-8.
                                mobile_recharge2(clsVariables.Url + "deletebeneotp.aspx?UserName=" +
                                        URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                        "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                        + "&senderid=" + SharedPrefs.getString("senderid", null)
                                        + "&mobile=" + URLEncoder.encode(SharedPrefs.getString("sendermobile", null), "UTF-8")
                                        + "&beneid=" + URLEncoder.encode(intent.getStringExtra("id"), "UTF-8") +
                                        "&otp=" + URLEncoder.encode(etOTP.getText().toString(), "UTF-8"));

                            } catch (Exception e) {
                                // Exceptions while building the URL are only printed, and handler
                                // gets no message from this path.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Unlike Datacard, this posts message 0, the only case handler handles. onError does nothing,
     * so only a reply or an exception here reaches handler.
     */
    private void mobile_recharge2(String url) {
        try {
            WebService ws = new WebService(DeleteBene.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    responseMobile = response;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {

                }
            });
            ws.execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Returns the first child text of the first matching tag, or "" for an empty tag. A missing
     * tag throws, which the caller's catch turns into a dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList1 = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node1 = nodeList1.item(0);
        String return_val = "";
        if (node1 != null) {
            return_val = "" + nodeList1.item(0).getNodeValue();
        }
        return return_val;
    }

    private void showCustomDialog(String message) {
        // The content view gives the inflated dialog layout its parameters without attaching it to
        // the screen.
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(DeleteBene.this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(DeleteBene.this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //dismiss the alert dialog when the ok button is clicked
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // The up arrow enabled in onCreate simply ends this screen without sending
                // anything.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }
}
