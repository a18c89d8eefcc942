/*
 * Confirms and submits a transfer to the beneficiary whose name, bank, ifsc, account and id arrive
 * as intent extras. After an amount is entered and the dialog is confirmed, a worker thread builds
 * the request. It uses the IMPS/NEFT choice, the sender mobile saved by SendMoney under
 * "sendermobile", and the extras, and passes it to WebService. The reply lands in responseMobile
 * and handler message 0 parses the XML on the main thread. On Success the returned balance is
 * stored under "Balance2" and the screen closes; otherwise the server message is shown.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TransferMoney extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    /**
     * The launching intent is kept so its extras can be read for both the display and the request.
     */
    Intent intent;
    EditText etAmount;
    TextView tvBalance, tvBank, tvAccountName, tvIFSC, tvAccountNo;
    Button bttnTransfer;
    CustomProgress customProgress;
    String responseMobile = "";
    RadioButton rbIMPS, rbNEFT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_money);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Transfer Money");
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        intent = getIntent();
        etAmount = (EditText) findViewById(R.id.etAmount);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvAccountName = (TextView) findViewById(R.id.tvAccountName);
        tvBank = (TextView) findViewById(R.id.tvBank);
        tvIFSC = (TextView) findViewById(R.id.tvIFSC);
        tvAccountNo = (TextView) findViewById(R.id.tvAccountNo);
        rbIMPS = (RadioButton) findViewById(R.id.rbIMPS);
        rbNEFT = (RadioButton) findViewById(R.id.rbNEFT);
        // "Balance2" is rewritten by the handler after each successful transfer, so this shows the
        // balance as of the last one.
        tvBalance.setText("Balance ₹ " + SharedPrefs.getString("Balance2", null));
        tvAccountName.setText(intent.getStringExtra("name"));
        tvBank.setText(intent.getStringExtra("bank"));
        tvIFSC.setText(intent.getStringExtra("ifsc"));
        tvAccountNo.setText(intent.getStringExtra("account"));
        bttnTransfer = (Button) findViewById(R.id.bttnTransfer);
        bttnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty amount is rejected here; the text is otherwise sent exactly as
                // typed.
                if (etAmount.getText().toString().equals("")) {
                    etAmount.requestFocus();
                    showCustomDialog("Please enter amount");
                    return;
                } else {
                    // The confirmation shows the account number and name from the extras, and only
                    // Yes sends anything.
                    new AlertDialog.Builder(TransferMoney.this)
                            .setTitle("Are you sure want to send money?")
                            .setMessage("Account no: " + intent.getStringExtra("account") +
                                    "\nName: " + intent.getStringExtra("name"))
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    customProgress = CustomProgress.getInstance();
                                    customProgress.showProgress(TransferMoney.this, getString(R.string.app_name), false);
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                // The mode is "IMPS" when rbIMPS is checked and
                                                // "NEFT" in every other case, including when neither
                                                // button is checked. The sender mobile and amount
                                                // are appended unencoded, while the five extras are
                                                // URL-encoded.
                                                mobile_recharge2(clsVariables.Url + "dmr.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&mode=" + (rbIMPS.isChecked() ? "IMPS" : "NEFT") + "&mobile=" + SharedPrefs.getString("sendermobile", null) + "&Amount=" + etAmount.getText().toString() + "&bank=" + URLEncoder.encode(intent.getStringExtra("bank"), "UTF-8") + "&name=" + URLEncoder.encode(intent.getStringExtra("name"), "UTF-8") + "&accountno=" + URLEncoder.encode(intent.getStringExtra("account"), "UTF-8") + "&beneid=" + URLEncoder.encode(intent.getStringExtra("id"), "UTF-8") + "&ifsc=" + URLEncoder.encode(intent.getStringExtra("ifsc"), "UTF-8"));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }).start();

                                }

                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Sends the transfer URL through WebService and posts message 0 with the reply. onError is
     * empty, so only onTaskDone or a thrown exception reaches the handler.
     */
    private void mobile_recharge2(String url) {
        try {
            new WebService(TransferMoney.this, url, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String result) {
                    responseMobile = result;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                }
            }).execute();
        } catch (Exception e) {
            // The exception text takes the place of the reply, so the handler still hides the
            // progress indicator and tries to parse it.
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Returns the text of the first child of the first element named tag, or "" if that element is
     * empty. It throws when the tag is missing, which the handler's catch turns into a dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        else
            return "";
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The progress indicator is hidden before parsing, so it closes even when the
                    // reply cannot be parsed.
                    customProgress.hideProgress();
                    System.out.println("Response: " + responseMobile);
                    try {
                        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        final DocumentBuilder db = factory.newDocumentBuilder();
                        final InputSource source = new InputSource();
                        final InputStream inputStream = new ByteArrayInputStream(responseMobile.getBytes());
                        source.setByteStream(inputStream);
                        final Document doc = db.parse(source);
                        doc.getDocumentElement().normalize();
                        final NodeList dataNodes = doc.getElementsByTagName("data");
                        // Only the first <data> element is used. A reply without one leaves the
                        // screen open with nothing shown.
                        if (dataNodes.getLength() > 0) {
                            Element e = (Element) dataNodes.item(0);
                            String status = getValue("status", e);
                            String message = getValue("message", e);
                            if (status.equals("Success")) {
                                // The new balance comes from the reply's balance2 tag and replaces
                                // "Balance2", which this screen and SendMoney display.
                                String balance2 = getValue("balance2", e);
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("Balance2", balance2);
                                // commit writes synchronously, so the new balance is stored before
                                // the screen closes.
                                editor.commit();
                                etAmount.setText("");
                                finish();
                                Toast.makeText(TransferMoney.this, message, Toast.LENGTH_SHORT).show();
                            } else {
                                // On failure the screen stays open with the amount kept, so the
                                // user can retry after reading the message.
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        // A parse error or a missing tag shows the exception message in the same
                        // dialog used for server errors.
                        showCustomDialog(e.getMessage());
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an options menu with no items.
        return true;
    }

    private void showCustomDialog(String message) {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        // The content view is given as parent only for layout params; attachToRoot is false, so
        // the dialog holds the view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textView = (TextView) dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The OK button lives inside the dialog's own view, so wiring it after show still
        // dismisses that dialog.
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
            case android.R.id.home:
                // The Up arrow enabled in onCreate closes the screen without sending anything.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
