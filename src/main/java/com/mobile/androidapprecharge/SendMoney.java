/*
 * Looks up a money sender by a 10-digit mobile number on the server and, when the reply says the
 * sender is not verified, switches the same screen into OTP entry. One button drives both steps,
 * and whether etMobile is enabled decides which request is sent. Each request is built on a worker
 * thread and handed to WebService. Its listener stores the raw reply in responseMobile and posts
 * message 0 (lookup) or 1 (OTP) to the handler, which parses the XML on the main thread. A
 * verified sender's details are saved to the "MyPrefs" preferences before Dmr opens; any reply
 * whose status is not Success opens addremitter instead.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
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

public class SendMoney extends AppCompatActivity {
    TextView tvBalance;
    EditText etMobile, etOTP;
    Button bttnSearch;
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    ProgressDialog progressDialog;
    /**
     * responseMobile holds the latest raw reply, written by a listener just before it posts to the
     * handler. remitterid is filled from an unverified lookup reply and sent back with the OTP.
     */
    String responseMobile = "", remitterid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_money);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        bttnSearch = (Button) findViewById(R.id.bttnSearch);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etOTP = (EditText) findViewById(R.id.etOTP);
        setTitle("Send Money");
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The balance is read from the "Balance2" key, which TransferMoney rewrites after each
        // successful transfer.
        tvBalance.setText(Html.fromHtml("<b>DMR<br/><br/><font color='#007239'> ₹ " + SharedPrefs.getString("Balance2", null) + "</b></font>"));
        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicksearch();
            }
        });
    }

    /**
     * etMobile being enabled acts as the mode flag. When it is enabled, the click runs the lookup.
     * When it is disabled (handler case 0 does this for an unverified sender), the click sends the
     * OTP instead.
     */
    private void clicksearch() {
        if (etMobile.isEnabled()) {
            if (etMobile.getText().toString().equals("")) {
                showCustomDialog("Please enter mobile no");
                etMobile.requestFocus();
                return;
            }
            // This checks character count only, so "98765" is rejected while any 10 characters
            // pass.
            if (etMobile.getText().toString().length()!=10) {
                showCustomDialog("Enter valid mobile no");
                etMobile.requestFocus();
                return;
            }
            // The progress indicator is shown before the thread starts and is hidden by handler
            // case 0 or 1 when the reply arrives.
            customProgress = CustomProgress.getInstance();
            customProgress.showProgress(SendMoney.this, getString(R.string.title_pleasewait), false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Username and password are URL-encoded. The mobile text is appended as
                        // typed, after the length check above.
                        mobile_recharge2(clsVariables.Url + "getsender.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&mobile=" + etMobile.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        } else {
            // This is the OTP step. It is reached only after a lookup reply has disabled etMobile
            // and stored remitterid.
            if (etOTP.getText().toString().equals("")) {
                showCustomDialog("Please enter otp");
                etOTP.requestFocus();
                return;
            }
            customProgress = CustomProgress.getInstance();
            customProgress.showProgress(SendMoney.this, getString(R.string.title_pleasewait), false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The request sends the remitterid from the earlier lookup together with
                        // the locked mobile number and the typed OTP.
                        mobile_recharge3(clsVariables.Url + "sendervalidate.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&remitterid=" + remitterid + "&mobile=" + etMobile.getText().toString() + "&otp=" + etOTP.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    /**
     * Sends the lookup URL through WebService and routes the reply to handler case 0. onError is
     * empty, so only onTaskDone or a thrown exception reaches the handler.
     */
    private void mobile_recharge2(String url) {
        try {
            new WebService(SendMoney.this, url, new OnTaskDoneListener() {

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
            // The exception text replaces the reply, so the handler still runs, hides the progress
            // indicator and tries to parse that text.
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * This is the same pattern as mobile_recharge2, but it posts message 1 so the handler treats
     * the reply as an OTP validation result.
     */
    private void mobile_recharge3(String url) {
        try {
            new WebService(SendMoney.this, url, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String result) {


                    responseMobile = result;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                }
            }).execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(1);
        }

    }

    /**
     * Returns the text of the first child of the first element named tag under element. For
     * example, <status>Success</status> gives "Success" and an empty <remitterid/> gives "". If
     * the tag is absent, item(0) is null and the call throws; the handler's catch then shows that
     * as a dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        else
            return "";
    }

    /**
     * The handler is created with the activity on the main thread, so its cases can touch views.
     * The listeners reach the UI only by posting to it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    customProgress.hideProgress();
                    try {
                        System.out.println("Response: " + responseMobile);
                        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        final DocumentBuilder db = factory.newDocumentBuilder();
                        final InputSource source = new InputSource();
                        final InputStream inputStream = new ByteArrayInputStream(responseMobile.getBytes());
                        source.setByteStream(inputStream);
                        final Document doc = db.parse(source);
                        // normalize merges adjacent text nodes, so getValue's first-child read
                        // returns the whole text of a tag.
                        doc.getDocumentElement().normalize();
                        final NodeList dataNodes = doc.getElementsByTagName("data");
                        // Only the first <data> element is read. A reply without one just hides
                        // the progress indicator and leaves the screen as it is.
                        if (dataNodes.getLength() > 0) {
                            Element e = (Element) dataNodes.item(0);
                            String status = getValue("status", e);
                            final String message = getValue("message", e);
                            // There are three outcomes. Status Success with message "Remitter not
                            // verified" switches to OTP mode. Any other Success message saves the
                            // sender and opens Dmr. Any other status opens addremitter. The
                            // strings must match exactly, including case.
                            if (status.equals("Success")) {
                                if (message.equals("Remitter not verified")){
                                    remitterid = getValue("remitterid",e);
                                    etOTP.setVisibility(View.VISIBLE);
                                    // Disabling etMobile locks the number and makes the next
                                    // button click take the OTP branch of clicksearch.
                                    etMobile.setEnabled(false);
                                    Toast.makeText(getApplicationContext(),"Please enter otp",Toast.LENGTH_LONG).show();
                                }else {
                                    // The sender fields come from the first Recharges2 element
                                    // anywhere in the document, not only from inside <data>.
                                    final NodeList recharges2Nodes = doc.getElementsByTagName("Recharges2");
                                    final Element e2 = (Element) recharges2Nodes.item(0);
                                    String name = getValue("name", e2);
                                    String mobile = getValue("mobile", e2);
                                    String id = getValue("id", e2);
                                    String consumedlimit = getValue("consumedlimit", e2);
                                    String remaininglimit = getValue("remaininglimit", e2);
                                    String totallimit = getValue("totallimit", e2);
                                    SharedPreferences.Editor editor = SharedPrefs.edit();
                                    editor.putString("senderid", id);
                                    editor.putString("sendermobile", mobile);
                                    editor.putString("sendername", name);
                                    editor.putString("consumedlimit", consumedlimit);
                                    editor.putString("remaininglimit", remaininglimit);
                                    editor.putString("totallimit", totallimit);
                                    // The full raw reply is also kept under "data", alongside the
                                    // individual sender fields.
                                    editor.putString("data", responseMobile);
                                    // commit writes synchronously, so the keys are stored before
                                    // Dmr is started.
                                    editor.commit();
                                    // Finishing first removes this screen from the back stack, so
                                    // Back from Dmr does not return here.
                                    finish();
                                    startActivity(new Intent(getApplicationContext(), Dmr.class));
                                }
                            } else {
                                // For a non-Success status this screen stays open underneath, and
                                // addremitter receives the typed number as the "mobile" extra.
                                Intent intent = new Intent(SendMoney.this, addremitter.class);
                                intent.putExtra("mobile",etMobile.getText().toString());
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
                case 1:
                    customProgress.hideProgress();
                    try {
                        System.out.println("Response: " + responseMobile);
                        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        final DocumentBuilder db = factory.newDocumentBuilder();
                        final InputSource source = new InputSource();
                        final InputStream inputStream = new ByteArrayInputStream(responseMobile.getBytes());
                        source.setByteStream(inputStream);
                        final Document doc = db.parse(source);
                        doc.getDocumentElement().normalize();
                        final NodeList dataNodes = doc.getElementsByTagName("data");
                        if (dataNodes.getLength() > 0) {
                            Element e = (Element) dataNodes.item(0);
                            String status = getValue("status", e);
                            final String message = getValue("message", e);
                            if (status.equals("Success")) {
                                // Re-enabling etMobile and calling clicksearch repeats the lookup
                                // with the same number, now through the lookup branch.
                                etMobile.setEnabled(true);
                                Toast.makeText(getApplicationContext(),"Your mobile no verified successfully",Toast.LENGTH_LONG).show();
                                clicksearch();
                            } else {
                                // On failure etMobile stays disabled, so the user remains in OTP
                                // mode and can enter the OTP again.
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
                case 2:
                    progressDialog.dismiss();
                    // Case 2 renders responseMobile as HTML in a WebView placed inside an alert
                    // dialog.
                    WebView wv = new WebView(SendMoney.this);
                    wv.loadData(responseMobile, "text/html", "utf-8");
                    AlertDialog alert = new AlertDialog.Builder(SendMoney.this).create();
                    alert.setTitle(R.string.app_name);
                    alert.setView(wv);
                    alert.setIcon(R.drawable.ic_menu_gallery);
                    alert.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                    break;
                case 3:
                    progressDialog.dismiss();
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
        // Passing the content view as parent supplies layout params, and attachToRoot is false, so
        // the dialog owns the inflated view.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textView = (TextView) dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The listener can be attached after show because the button lives inside the dialog's own
        // view.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow enabled in onCreate closes the screen.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
