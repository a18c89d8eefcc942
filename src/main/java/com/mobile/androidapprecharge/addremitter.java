/*
 * Registers a remitter in two server round trips. Submit checks that name, surname and pincode are
 * filled, then a background thread calls addsender; on Success the returned id is kept in senderid
 * and the form switches to OTP mode. The OTP button calls getsender2 with that senderid, and on
 * Success the sender's details go to SharedPreferences and the Dmr screen opens. Each network
 * callback stores its reply in responseMobile and posts a message whose what code (0 for the first
 * step, 1 for the second) selects the parser in handler, which runs on the main thread where views
 * may be touched.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class addremitter extends AppCompatActivity {
    EditText etMobile, etName, etSurname, etPincode, etOTP;
    Button bttnSubmit, bttnOTP;
    CustomProgress customProgress;
    /**
     * Holds the last server reply. The network callbacks write it, and handler reads it when it
     * processes the message they post.
     */
    String responseMobile = "";
    SharedPreferences SharedPrefs;
    Intent intent;
    ProgressDialog progressDialog;
    /**
     * Holds the id from a successful addsender reply. It stays empty until then and is sent with
     * the OTP request.
     */
    String senderid="";
    String mobile="";
    String name="";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addremitter);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ActionBar bar = getSupportActionBar();
        if(bar!=null){
            bar.setDisplayHomeAsUpEnabled(true);
        }
        intent=getIntent();
        etMobile = (EditText) findViewById(R.id.etMobile);
        etName = (EditText) findViewById(R.id.etName);
        etSurname = (EditText) findViewById(R.id.etSurname);
        etPincode = (EditText) findViewById(R.id.etPincode);
        etOTP = (EditText) findViewById(R.id.etOTP);
        etMobile.setText(intent.getStringExtra("mobile"));
        // Keeps the mobile passed in by the caller, but both request URLs read etMobile instead,
        // so whatever the field holds when a button is pressed is what gets sent.
        mobile=intent.getStringExtra("mobile");
        bttnSubmit = (Button) findViewById(R.id.bttnSubmit);
        bttnOTP = (Button) findViewById(R.id.bttnOTP);
        setTitle("Add Remitter");// set the top title
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        bttnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only emptiness is checked, in this order; the first empty field gets the dialog
                // and the focus. The mobile field is not checked.
                if (etName.getText().toString().equals("")) {
                    showCustomDialog("Please enter name");
                    etName.requestFocus();
                } else if (etSurname.getText().toString().equals("")) {
                    showCustomDialog("Please enter surname");
                    etSurname.requestFocus();
                } else if (etPincode.getText().toString().equals("")) {
                    showCustomDialog("Please enter pincode");
                    etPincode.requestFocus();
                } else {
                    customProgress = CustomProgress.getInstance();
                    // handler hides this progress again in case 0 or case 1.
                    customProgress.showProgress(addremitter.this, getString(R.string.title_pleasewait), false);
                    // The URL is built and the request started off the main thread; the result
                    // comes back through handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String link = clsVariables.Url + "addsender.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&mobile=" + etMobile.getText().toString() + "&name=" + URLEncoder.encode(etName.getText().toString(), "UTF-8") + "&surname=" + URLEncoder.encode(etSurname.getText().toString(), "UTF-8") + "&pincode=" + etPincode.getText().toString();
                                mobile_recharge2(link);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        bttnOTP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only emptiness is checked; the senderid from the submit step goes along with the
                // OTP.
                if (etOTP.getText().toString().equals("")) {
                    showCustomDialog("Please enter otp");
                    etOTP.requestFocus();
                } else {
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(addremitter.this, getString(R.string.title_pleasewait), false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String link = clsVariables.Url + "getsender2.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&mobile=" + etMobile.getText().toString() + "&senderid=" + URLEncoder.encode(senderid, "UTF-8") + "&OTP=" + URLEncoder.encode(etOTP.getText().toString(), "UTF-8");
                                mobile_recharge3(link);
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
     * Created while the activity is constructed, so handleMessage runs on the main thread and may
     * update views and show dialogs.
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
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // The reply text is parsed as XML from its bytes; an empty or non-XML
                        // reply throws into the catch below.
                        InputSource isSource = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(isSource);
                        doc.getDocumentElement().normalize();
                        // The reply must carry a data element; without one, nothing happens beyond
                        // hiding the progress.
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            Element el = (Element) nodeList.item(0);
                            // status must equal "Success" exactly, so any other spelling or case
                            // takes the failure branch.
                            String status = getValue("status", el);
                            String message = getValue("message", el);
                            // Success moves the form to OTP mode. Submit is hidden, the OTP field
                            // and button are shown, and name, surname and pincode are locked so
                            // the sent values stay fixed.
                            if (status.equals("Success")){
                                senderid=getValue("id",el);
                                bttnSubmit.setVisibility(View.GONE);
                                bttnOTP.setVisibility(View.VISIBLE);
                                etOTP.setVisibility(View.VISIBLE);
                                etName.setEnabled(false);
                                etSurname.setEnabled(false);
                                etPincode.setEnabled(false);
                            } else {
                                bttnSubmit.setVisibility(View.VISIBLE);
                                bttnOTP.setVisibility(View.GONE);
                                etOTP.setVisibility(View.GONE);
                                etName.setEnabled(true);
                                etSurname.setEnabled(true);
                                etPincode.setEnabled(true);
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure is shown as the dialog text; this includes the exception
                        // message that mobile_recharge2's catch stores in responseMobile.
                        showCustomDialog(e.getMessage());
                    }
                    break;
                case 1:
                    customProgress.hideProgress();
                    try {
                        System.out.println("Response2: " + responseMobile);
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource isSource = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(isSource);
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            Element el = (Element) nodeList.item(0);
                            String status = getValue("status", el);
                            String message = getValue("message", el);
                            // On Success the sender details come from the first Recharges2
                            // element. The local mobile here is that element's value, not the
                            // field set from the intent.
                            if (status.equals("Success")) {
                                NodeList nodeList2 = doc.getElementsByTagName("Recharges2");
                                Element el2 = (Element) nodeList2.item(0);
                                getValue("name", el2);
                                String mobile = getValue("mobile", el2);
                                getValue("id", el2);
                                String consumedlimit = getValue("consumedlimit", el2);
                                String remaininglimit = getValue("remaininglimit", el2);
                                String totallimit = getValue("totallimit", el2);
                                // Stores senderid from the first step, the name as typed, the
                                // three limit values, and the whole reply under data.
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("senderid", senderid);
                                editor.putString("sendermobile", mobile);
                                editor.putString("sendername", etName.getText().toString());
                                editor.putString("consumedlimit",consumedlimit);
                                editor.putString("remaininglimit",remaininglimit);
                                editor.putString("totallimit",totallimit);
                                editor.putString("data", responseMobile);
                                // commit writes synchronously, so the values are saved before this
                                // screen closes and Dmr starts.
                                editor.commit();
                                finish();

                                startActivity(new Intent(getApplicationContext(), Dmr.class));
                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
                // Shows responseMobile as HTML in a WebView inside an alert, whose OK button
                // cancels it.
                case 2:
                    progressDialog.dismiss();
                    WebView wv = new WebView(addremitter.this);
                    wv.loadData(responseMobile, "text/html", "utf-8");
                    AlertDialog alert = new AlertDialog.Builder(
                            addremitter.this).create();
                    alert.setTitle(R.string.app_name);
                    alert.setView(wv);
                    alert.setIcon(R.drawable.ic_menu_gallery);
                    alert.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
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

    /**
     * Starts the addsender request and routes the outcome to handler case 0. The reply goes into
     * responseMobile, or the exception message does if creating or starting the request throws.
     */
    private void mobile_recharge2(String link) {
        try {
            WebService webService = new WebService(addremitter.this, link, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(0);
                }
                @Override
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
     * Works like mobile_recharge2 for the getsender2 request, routed to handler case 1.
     */
    private void mobile_recharge3(String link) {
        try {
            WebService webService = new WebService(addremitter.this, link, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(1);
                }
                @Override
                public void onError() {
                }
            });
            webService.execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(1);
        }
    }
    /**
     * Returns the text of the first descendant named tag, e.g. <status>Success</status> gives
     * "Success" and an empty <message/> gives "". An absent tag makes item(0) null, and the call
     * throws into the handler's catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        String value="";
        if(nodes.item(0)!=null)
            value=  nodes.item(0).getNodeValue();
        return value;
    }
    /**
     * Shows msg in the my_dialog layout. Inflating with the content view as parent, but not
     * attached, gives the layout its parameters. The layout's own OK button dismisses the dialog.
     */
    private void showCustomDialog(String msg) {
        // get viewGroup from the activity
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);

        // create dialog box using the viewGroup
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        // get the dialog text view and set its text
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(msg);

        // get the OK button
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        // create the alert dialog and show it
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to previous activity (if there is any)
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the options menu empty.
        return true;
    }
}
