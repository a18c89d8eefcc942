/*
 * Lets a signed-in user change their password on the server. onCreate wires three show/hide
 * toggles and a submit button. The button validates the fields, shows a progress overlay and
 * starts a thread that builds a request from the stored Username and Password plus the typed old
 * and new passwords. The WebService reply is stored in responseMobile and signalled to handler
 * with message 0. The handler parses the XML reply and shows its message; on a Success status it
 * also saves the new password in MyPrefs and clears the fields.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChangePwd extends AppCompatActivity {
    EditText etOldPwd,etNewPwd,etConPwd;
    Button bttnAdd;
    ProgressDialog progressDialog;
    ImageView imgPassword, imgPassword2, imgPassword3;
    SharedPreferences SharedPrefs;
    /**
     * Raw reply text passed from the WebService callback to handler; it is written before message
     * 0 is sent, so handleMessage reads this reply.
     */
    String responseMobile = "";
    /**
     * Progress overlay shown on submit and hidden in handler case 0.
     */
    CustomProgress customProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Change Password");
        etOldPwd = (EditText) findViewById(R.id.etOldPwd);
        etNewPwd = (EditText) findViewById(R.id.etNewPwd);
        etConPwd = (EditText) findViewById(R.id.etConPwd);
        bttnAdd=(Button)findViewById(R.id.bttnAdd);
        imgPassword = (ImageView)findViewById(R.id.imgPassword);
        // Each eye icon's tag holds the drawable id it currently shows, starting at the hide icon;
        // the click listeners compare against it to decide which state to switch to.
        imgPassword.setTag(R.drawable.ic_hide_password);
        imgPassword2 = (ImageView)findViewById(R.id.imgPassword2);
        imgPassword2.setTag(R.drawable.ic_hide_password);
        imgPassword3 = (ImageView)findViewById(R.id.imgPassword3);
        imgPassword3.setTag(R.drawable.ic_hide_password);
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar=getSupportActionBar();
       if(actionBar!=null)  actionBar.setDisplayHomeAsUpEnabled(true);
        imgPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getTag returns an Object holding a boxed Integer, so tag and id are compared as
                // strings. In the hide state this changes the field's input type, swaps icon and
                // tag to the show variant and moves the cursor to the end of the text.
                if(String.valueOf(imgPassword.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    etOldPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword.setImageResource(R.drawable.ic_show_password);
                    imgPassword.setTag(R.drawable.ic_show_password);
                    etOldPwd.setSelection(etOldPwd.length());
                }
                else {
                    // Otherwise restores the text-class password input type and sets both tag and
                    // icon back to the hide drawable.
                    etOldPwd.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword.setTag(R.drawable.ic_hide_password);
                    imgPassword.setImageResource(R.drawable.ic_hide_password);
                }
            }
        });
        imgPassword2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the old-password field, applied to the new-password field and its
                // icon.
                if(String.valueOf(imgPassword2.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    etNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword2.setImageResource(R.drawable.ic_show_password);
                    imgPassword2.setTag(R.drawable.ic_show_password);
                    etNewPwd.setSelection(etNewPwd.length());
                }
                else {
                    etNewPwd.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword2.setTag(R.drawable.ic_hide_password);
                    imgPassword2.setImageResource(R.drawable.ic_hide_password);
                }
            }
        });
        imgPassword3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle again, for the confirm-password field and its icon.
                if(String.valueOf(imgPassword3.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    etConPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword3.setImageResource(R.drawable.ic_show_password);
                    imgPassword3.setTag(R.drawable.ic_show_password);
                    etConPwd.setSelection(etConPwd.length());
                }
                else {
                    etConPwd.setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword3.setTag(R.drawable.ic_hide_password);
                    imgPassword3.setImageResource(R.drawable.ic_hide_password);
                }
            }
        });
        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order old, new, confirm and return at the first empty field,
                // so only one field error shows at a time; the match check runs only once all
                // three are filled.
                if(etOldPwd.getText().toString().equals("")) {
                    etOldPwd.setError("Please enter old password");
                    return;
                }
                if(etNewPwd.getText().toString().equals("")) {
                    etNewPwd.setError("Please enter new password");
                    return;
                }
                if(etConPwd.getText().toString().equals("")) {
                    etConPwd.setError("Please enter confirm password");
                    return;
                }
                // The comparison is exact and case-sensitive: new 'abc1' with confirm 'Abc1' is
                // rejected with a dialog before any request is sent.
                if(!etNewPwd.getText().toString().equals(etConPwd.getText().toString()))
                {
                    showCustomDialog("New password and confirm password not same");
                    return;
                }
                SharedPreferences.Editor editor=SharedPrefs.edit();
                // The overlay stays up until handler message 0 hides it.
                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(ChangePwd.this, getString(R.string.app_name), false);
                // The request is built and started off the UI thread; its result comes back to the
                // UI through handler instead of touching views here.
                Thread playThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Every query value is URL-encoded as UTF-8, so a password such as
                            // 'a&b' is sent as 'a%26b' and cannot split the query.
                            // SharedPreferences.getString returns null for an absent key, and
                            // URLEncoder.encode then throws into the catch below.
                            mobile_recharge2(clsVariables.Url + "ChangePwd.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&OldPassword=" + URLEncoder.encode(etOldPwd.getText().toString(), "UTF-8") + "&NewPassword=" + URLEncoder.encode(etNewPwd.getText().toString(), "UTF-8"));
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                });
                playThread.start();
            }
        });
    }
    /**
     * Runs the URL through WebService; on completion the reply is copied into responseMobile and
     * message 0 is posted. If building or starting the call throws, the exception message takes
     * the reply's place so handler still runs and reports it.
     */
    private void mobile_recharge2(final String strURL) {
        try {
            WebService webservice = new WebService(ChangePwd.this, strURL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String data) {
                    responseMobile = data;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                }

            });
            webservice.execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Decodes the whole stream as UTF-8 by reading 4096-char chunks until read returns -1; the
     * stream is not closed here, so closing it stays with the caller.
     */
    public static String getStringFromInputStream(InputStream is) throws IOException {
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(is, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Document dom;

            switch (msg.what) {
                case 0:
                    // The overlay is hidden first, so it goes away whether parsing succeeds or
                    // fails.
                    customProgress.hideProgress();
                    String strMessage = "",status="";
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // Parses responseMobile as XML, with getBytes using the platform default
                        // charset. Only the first <data> element is read, and a reply with none
                        // shows no dialog at all.
                        dom = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        dom.getDocumentElement().normalize();
                        NodeList nl = dom.getElementsByTagName("data");
                        if (nl.getLength() > 0) {
                            Element el = (Element) nl.item(0);
                            // getValue throws if status or message is absent; the catch turns that
                            // into a dialog showing the exception text.
                            status = getValue("status", el);
                            strMessage = getValue("message", el);
                            // Status must equal 'Success' exactly; any other value still shows the
                            // server's message but keeps the stored password.
                            if (status.equals("Success")) {
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                // Storing the new password keeps later requests that read Password
                                // from MyPrefs in step with the server; commit writes
                                // synchronously before the fields are cleared.
                                editor.putString("Password", etNewPwd.getText().toString());
                                editor.commit();
                                etOldPwd.setText("");
                                etNewPwd.setText("");
                                etConPwd.setText("");
                                showCustomDialog(strMessage);
                            }
                            else
                                showCustomDialog(strMessage);
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                case 1:
                    progressDialog.dismiss();
                    break;
                case 2:
                    progressDialog.dismiss();
                    // Shows responseMobile rendered as HTML in a WebView inside an alert whose OK
                    // button cancels it.
                    WebView wv = new WebView(ChangePwd.this);
                    wv.loadData(responseMobile, "text/html", "utf-8");
                    AlertDialog alertDialog = new AlertDialog.Builder(ChangePwd.this).create();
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
     * Shows a message using the my_dialog layout inside an AlertDialog. The content view is passed
     * as parent only so layout params resolve; attachToRoot is false and the dialog takes the
     * view.
     */
    private void showCustomDialog(String strMessage) {
        ViewGroup vgroup = (ViewGroup)findViewById(android.R.id.content);
        View customView = LayoutInflater.from(ChangePwd.this).inflate(R.layout.my_dialog, vgroup, false);
        TextView tvDialogText = (TextView)customView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(strMessage);
        Button button = (Button) customView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePwd.this);

        builder.setView(customView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The listener is attached after show; alertDialog is final so the anonymous listener can
        // capture it and dismiss it.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });
    }

    /**
     * Returns the text of the first descendant named tag: <status>Success</status> gives 'Success'
     * and <status/> gives ''. If no such element exists, item(0) is null and the call throws
     * NullPointerException.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        return "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up arrow enabled in onCreate closes this screen.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
