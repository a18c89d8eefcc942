/*
 * Signs a user in. The button handler checks that both fields are filled, shows a progress dialog
 * and, on a worker thread, builds a login.aspx URL with the URL-encoded username and password,
 * which it passes to a WebService. The listener stores the reply in responseMobile and posts
 * message 0 to handler. Handler runs on the main thread: it hides the progress, parses the reply
 * as XML and reads the first data element. On status "Success" it saves the credentials and the
 * returned fields to MyPrefs and opens MainActivity; otherwise it shows the server message in a
 * dialog.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.CheckBox;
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

public class Login extends AppCompatActivity {

    /**
     * Handler writes Username, Password and the returned fields here after a successful login.
     * Paymentreq and Prepaid read Username and Password under the same keys.
     */
    SharedPreferences SharedPrefs;

    EditText etUsername, etPassword;
    CheckBox cbRemember;
    Button bttnLogin;

    /**
     * Assigned only when a login starts. Handler calls hideProgress on it, so it relies on the
     * click that started the request having set it.
     */
    CustomProgress customProgress;

    /**
     * Passes the reply between threads. The WebService listener writes it just before sending
     * message 0, and handler reads it while processing that message.
     */
    String responseMobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // The same file name is used by Paymentreq and Prepaid, so the saved credentials are
        // visible to them. MODE_PRIVATE keeps the file to this app.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        setTitle("Login");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        cbRemember = findViewById(R.id.cbRemember);
        bttnLogin = findViewById(R.id.bttnLogin);

        bttnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks stop at the first empty field, so with both fields empty only the
                // username prompt appears and takes focus. Only exactly empty text is rejected;
                // whitespace passes.
                if (etUsername.getText().toString().equals("")) {
                    etUsername.requestFocus();
                    showCustomDialog("Please enter username");
                } else if (etPassword.getText().toString().equals("")) {
                    etPassword.requestFocus();
                    showCustomDialog("Please enter password");
                } else {
                    // The progress is shown on the main thread before the worker starts; handler
                    // hides it when a reply arrives.
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(Login.this, getString(R.string.title_pleasewait), false);
                    // The worker reads the fields and builds the URL. URLEncoder with UTF-8
                    // escapes query characters, so "a&b c" becomes "a%26b+c" and cannot split the
                    // query string. Exceptions here are only printed, and no message reaches
                    // handler.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                login(clsVariables.Url
                                        + "login.aspx?UserName="
                                        + URLEncoder.encode(etUsername.getText().toString(), "UTF-8")
                                        + "&Password="
                                        + URLEncoder.encode(etPassword.getText().toString(), "UTF-8"));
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
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. That lets handleMessage touch views and start activities.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                customProgress.hideProgress();
                try {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    // getBytes uses the platform default charset. Any parse failure, including an
                    // empty reply, goes to the catch and shows the exception message.
                    Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                    doc.getDocumentElement().normalize();
                    NodeList nList = doc.getElementsByTagName("data");

                    // If there is no data element, nothing further happens: the progress is
                    // already hidden and no dialog appears.
                    if (nList.getLength() > 0) {
                        Element eElement = (Element) nList.item(0);

                        String status = getValue("status", eElement);
                        String msg1 = getValue("message", eElement);

                        // The comparison is exact and case-sensitive, so "success" takes the else
                        // branch and shows the message.
                        if (status.equals("Success")) {
                            SharedPreferences.Editor editor = SharedPrefs.edit();
                            editor.putString("Username", etUsername.getText().toString());
                            editor.putString("Password", etPassword.getText().toString());
                            editor.putString("Usertype", getValue("usertype", eElement));
                            editor.putString("Balance", getValue("balance", eElement));
                            editor.putString("Balance2", getValue("balance2", eElement));
                            editor.putString("color", getValue("color", eElement));
                            editor.putString("news", getValue("news", eElement));
                            // Remember is stored as the string "On" or "Off" rather than as a
                            // boolean.
                            editor.putString("Remember", cbRemember.isChecked() ? "On" : "Off");
                            // commit writes synchronously, so the values are stored before the
                            // next screen starts.
                            editor.commit();
                            startActivity(new Intent(Login.this, MainActivity.class));
                            // finish removes Login from the back stack, so Back from MainActivity
                            // does not return here.
                            finish();
                        } else {
                            showCustomDialog(msg1);
                        }
                    }
                } catch (Exception e1) {
                    showCustomDialog(e1.getMessage());
                }
            }
        }
    };

    /**
     * Only connects the WebService to handler; the network call itself belongs to WebService.
     * onError is empty, so only onTaskDone leads to message 0.
     */
    private void login(String url) {
        WebService webService = new WebService(this, url, new OnTaskDoneListener() {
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
    }

    /**
     * Returns the text of the first child of the first descendant named tag. For example,
     * <status>Success</status> gives "Success" and <status/> gives "". If the tag is absent,
     * item(0) is null and the call throws; handler's catch turns that into a dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        if (nodes.item(0) != null)
            return nodes.item(0).getNodeValue();
        else
            return "";
    }

    /**
     * Inflates my_dialog into a new AlertDialog on each call, and its OK button only dismisses it.
     * Passing the content view as parent with attach set to false gives the layout proper params
     * without adding it there.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvmsgDialog = dialogView.findViewById(R.id.tvDialogText);
        tvmsgDialog.setText(msg);
        Button btnOkDialog = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        btnOkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the up arrow enabled in onCreate; it closes this screen the
            // same way Back does.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returning true while adding no items leaves the options menu empty; the up arrow still
     * reaches onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
