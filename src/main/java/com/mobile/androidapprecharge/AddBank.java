/*
 * Lets the user register a bank name. The Add button rejects an empty field, shows a progress
 * indicator, and on a new thread builds an addbank.aspx URL from the saved username, password and
 * entered name. The reply text is stored in responseMobile and passed to a Handler. For message 0
 * the Handler hides the progress, parses the XML <data> element and shows its message in a custom
 * dialog, clearing the field on Success. getValue and showCustomDialog work the same way as in
 * Acstmt.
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

public class AddBank extends AppCompatActivity
{
    ImageView imgPassword,imgPassword2,imgPassword3;
    EditText etBankName;
    Button bttnAdd;
    SharedPreferences SharedPrefs;

    /**
     * Carries the reply, or an exception message, from the request code to the handler. It is
     * always written before sendEmptyMessage(0), so the handler reads the latest value.
     */
    String responseMobile="";
    CustomProgress customProgress;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbank);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Add bank");
        etBankName=(EditText)findViewById(R.id.etBankName);
        bttnAdd=(Button)findViewById(R.id.bttnAdd);


        SharedPrefs  = getSharedPreferences("MyPrefs",
                MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; a name made only of spaces passes.
                if(etBankName.getText().toString().equals(""))
                {
                    etBankName.setError("Please enter Bank name");
                }
                else
                {
                    SharedPreferences.Editor edit	=	SharedPrefs.edit();

                    // The progress indicator stays up until handler case 0 hides it.
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(AddBank.this, getString(R.string.app_name), false);
                    // URL building and starting the request run on this worker thread, which also
                    // reads etBankName's text.
                    new Thread(new Runnable() {
                        public void run() {
                            try {

                                // Each parameter is URL-encoded, so a bank name containing spaces
                                // or '&' still arrives as one value.
                                String url = clsVariables.Url + "addbank.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                        + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                        + "&Bank=" + URLEncoder.encode(etBankName.getText().toString(), "UTF-8");
                                mobile_recharge2(url);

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
     * Runs on the worker thread. If creating or executing the WebService throws, the exception
     * message is stored as the reply and sent through the same handler path, so the user still
     * gets a dialog.
     */
    private void mobile_recharge2(String url){
        // the password is masked before the URL is printed
        System.out.println("OUTPUT:........."+url.replaceAll("Password=[^&]*", "Password=****"));
        try{
            WebService webService = new WebService(AddBank.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData)
                {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(0);

                }

                @Override
                public void onError() {

                }
            });
            webService.execute();


        }
        catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);

        }
    }
    /**
     * Reads the whole stream as UTF-8 in chunks of 4096 characters and returns it as one string.
     * The stream is not closed here.
     */
    public static String getStringFromInputStream(InputStream is) throws IOException {

        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(is, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }


    //for  show resulted XML
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // The handler is created while the activity is being constructed, so it is bound to that
        // thread's looper; handleMessage runs there and can touch views.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setByteStream(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nl = doc.getElementsByTagName("data");
                        // When there is no <data> element, the progress is hidden but no dialog
                        // appears.
                        if (nl.getLength() > 0) {
                            Element e = (Element) nl.item(0);
                            String status = getValue("status", e);
                            String message = getValue("message", e);
                            if(status.equals("Success"))
                            {
                                // Clearing the field after Success leaves it ready for the next
                                // bank name.
                                etBankName.setText("");
                                showCustomDialog(message);
                            }
                            else
                            {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        // If the stored text is not parseable XML, for example an exception
                        // message, the parser's error message is shown instead.
                        showCustomDialog(e.getMessage());
                    }
                    break;
                case 1:
                    progressDialog.dismiss();
                    break;
                // Case 2 renders responseMobile as HTML in a WebView inside an alert with an OK
                // button that cancels it.
                case 2:
                    progressDialog.dismiss();
                    WebView wView = new WebView(AddBank.this);
                    wView.loadData(responseMobile, "text/html", "utf-8");
                    AlertDialog codeAlert = new AlertDialog.Builder(AddBank.this).create();
                    codeAlert.setTitle(R.string.app_name);
                    codeAlert.setView(wView);
                    codeAlert.setIcon(R.drawable.ic_menu_gallery);
                    codeAlert.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
                    codeAlert.show();

                    break;
                case 3:
                    progressDialog.dismiss();
                    break;
            }

        }
    };


    /**
     * Inflates my_dialog against the content view without attaching it, sets the message text, and
     * dismisses the dialog when OK is tapped.
     */
    private void showCustomDialog(String dialogText)
    {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created

        View dialogView = LayoutInflater.from(AddBank.this).inflate(R.layout.my_dialog, viewGroup, false);


        //Now we need an AlertDialog.Builder object

        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(dialogText);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(AddBank.this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);


        //finally creating the alert dialog and displaying it

        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                alertDialog.dismiss();
            }
        });

    }

    /**
     * Returns the text of the first child of the first element named tag, or "" if that element is
     * empty. If the tag is missing, it throws, and the handler's catch turns that into a dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (null != node) {
            return node.getNodeValue();
        } else {
            return "";
        }

    }

    /**
     * Returns true without inflating anything, so the action bar shows no menu items apart from
     * the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {

            // The up arrow closes this screen.
            case android.R.id.home:
            {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
