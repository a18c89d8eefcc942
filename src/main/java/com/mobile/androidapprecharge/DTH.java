/*
 * Runs the DTH recharge screen: it shows the operator passed in by the launching intent, checks
 * the subscriber number and amount, asks for confirmation and then sends a recharge request, or
 * asks for operator info on the number. Each request is a query URL built from stored credentials
 * and field values. It runs on a new thread through WebService, whose callback stores the reply in
 * responseMobile and posts a message number to handler. The handler runs on the main thread, hides
 * the progress indicator and shows the reply. Message 1 reads status and message from an XML data
 * element, and message 2 shows the reply unchanged. Since responseMobile is one shared field, each
 * callback writes it before it posts its message.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DTH extends AppCompatActivity {

    /**
     * The private MyPrefs store, opened in onCreate; both request URLs read Username and Password
     * from it.
     */
    SharedPreferences SharedPrefs;

    EditText etMobile, etAmount;
    AlertDialog dialog;
    Button bttnRecharge, bttnOffer;
    ImageView imgLogo;
    TextView tvOperator;

    ProgressDialog progressDialog;
    /**
     * Assigned each time a request starts and hidden in handler when the reply arrives, so handler
     * depends on a request having set it first.
     */
    CustomProgress customProgress;

    /**
     * Holds the last reply or exception message, written on the callback side and read in
     * handleMessage; a later reply overwrites an earlier one before it is shown.
     */
    String responseMobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // Must run before any click, because both request threads read the credentials from this
        // store.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        setTitle("DTH");
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // The three extras are captured as finals so the click listeners below can use them; title
        // is rendered as HTML both here and in the confirmation dialog.
        final String title = getIntent().getStringExtra("title");
        final String image = getIntent().getStringExtra("image");
        final String opcode = getIntent().getStringExtra("opcode");

        tvOperator = findViewById(R.id.tvOperator);
        etMobile = findViewById(R.id.etMobile);
        etAmount = findViewById(R.id.etAmount);
        bttnRecharge = findViewById(R.id.bttnRecharge);
        bttnOffer = findViewById(R.id.bttnOffer);
        etMobile.setFocusable(true);
        imgLogo = findViewById(R.id.imgLogo);
        tvOperator.setText(Html.fromHtml(title));
        Picasso.with(this).load(image).into(imgLogo);

        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected, so text made of spaces passes; the amount is
                // not checked further before it goes into the URL.
                if (etMobile.getText().toString().equals("")) {
                    showCustomDialog("Please enter subscriber no");
                    etMobile.requestFocus();
                } else if (etAmount.getText().toString().equals("")) {
                    showCustomDialog("Please enter amount");
                    etAmount.requestFocus();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(DTH.this);
                    LayoutInflater inflater = getLayoutInflater();

                    // Inflated with no parent because the AlertDialog supplies its own container
                    // when the view is set.
                    final View dialogView = inflater.inflate(R.layout.confirm_recharge, null);

                    ImageView imgLogo = dialogView.findViewById(R.id.imgLogo);
                    TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                    TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                    TextView tvMobile = dialogView.findViewById(R.id.tvMobile);

                    tvOperator.setText(Html.fromHtml(title));
                    // Prefixes the entered amount with the rupee sign, e.g. 250 shows as ₹ 250.
                    tvAmount.setText("\u20B9 " + etAmount.getText().toString());
                    tvMobile.setText(etMobile.getText().toString());

                    Picasso.with(DTH.this).load(image).into(imgLogo);

                    // With cancel disabled, back presses and outside touches do not close the
                    // confirmation, so only the two buttons below can end it.
                    builder.setCancelable(false);
                    builder.setView(dialogView);

                    TextView buttonCancel = dialogView.findViewById(R.id.bttnCancel);
                    TextView buttonSubmit = dialogView.findViewById(R.id.bttnSubmit);
                    // This local dialog shadows the field of the same name; both button listeners
                    // close this instance.
                    final AlertDialog dialog = builder.create();
                    buttonSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The confirmation closes before the progress indicator appears, so
                            // the two never show together.
                            dialog.cancel();
                            customProgress = CustomProgress.getInstance();
                            customProgress.showProgress(DTH.this, getString(R.string.title_pleasewait), false);

                            // The network call runs off the main thread; its reply comes back to
                            // the UI only through handler message 1.
                            new Thread(
                                    new Runnable() {

                                        public void run() {
                                            try {
                                                // Builds the recharge URL: username and password are
                                                // URL-encoded, circlecode is the fixed value 12, and
                                                // number and amount are appended as typed. For
                                                // example, opcode X, number 123 and amount 200 end
                                                // in
                                                // &operatorcode=X&number=123&amount=200&rechargeType=DTH&dob=na.
                                                // If a stored credential is absent, getString
                                                // returns null and encode throws.
                                                mobile_recharge2(clsVariables.Url
                                                        + "MobRecharge.aspx?UserName="
                                                        + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                                        + "&Password="
                                                        + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                                        + "&circlecode=" + 12 + "&operatorcode="
                                                        + opcode + "&number="
                                                        + etMobile.getText().toString() + "&amount="
                                                        + etAmount.getText().toString()
                                                        + "&rechargeType=DTH&dob=na");
                                            } catch (Exception e) {
                                                // Exceptions from building the URL are only printed
                                                // here, and no handler message is sent for them.
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();

                        }
                    });
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
            }
        });

        // The info lookup needs only the subscriber number; the amount field is not read.
        bttnOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (etMobile.getText().toString().equals("")) {
                    showCustomDialog("Please enter subscriber no");
                    etMobile.requestFocus();
                } else {
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(DTH.this, getString(R.string.title_pleasewait), false);
                    new Thread(
                            new Runnable() {

                                public void run() {
                                    try {
                                        // The Operator parameter is the displayed, HTML-rendered
                                        // operator text taken from tvOperator and URL-encoded. The
                                        // number goes into the URL unencoded, and the reply
                                        // arrives as handler message 2.
                                        mobile_recharge3(clsVariables.Url
                                                + "dthinfo.aspx?UserName="
                                                + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                                + "&Password="
                                                + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                                + "&circlecode=" + 12 + "&Operator="
                                                + URLEncoder.encode(tvOperator.getText().toString(), "UTF-8") + "&number="
                                                + etMobile.getText().toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                }
            }
        });

    }

    // 1: recharge response (XML), 2: DTH info response shown as is
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what chooses how the reply in responseMobile is shown; the progress indicator is
            // hidden before parsing, so a parse error still clears it.
            switch (msg.what) {

                case 0:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(
                                responseMobile.getBytes()));
                        Document doc = builder.parse(is);
                        doc.getDocumentElement().normalize();
                        // Only the first data element is read; a reply without one shows nothing
                        // and leaves the fields as typed.
                        NodeList nList = doc.getElementsByTagName("data");

                        if (nList.getLength() > 0) {
                            Node nNode = nList.item(0);
                            Element eElement = (Element) nNode;

                            String status = getValue("status", eElement);
                            String msg1 = getValue("message", eElement);

                            // A Success status shows the message and clears both inputs for the
                            // next recharge; any other status shows the message and keeps the
                            // inputs.
                            if (status.equals("Success")) {
                                showCustomDialog(msg1);
                                etMobile.getText().clear();
                                etAmount.getText().clear();
                            } else {
                                showCustomDialog(msg1);
                            }
                        }
                    } catch (Exception e1) {
                        showCustomDialog(e1.getMessage());
                    }
                    break;
                case 1:
                    // Prints the raw reply to standard output before it is parsed.
                    System.out.println("output: " + responseMobile);
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(
                                responseMobile.getBytes()));
                        Document doc = builder.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nList = doc.getElementsByTagName("data");

                        if (nList.getLength() > 0) {
                            Node nNode = nList.item(0);
                            Element eElement = (Element) nNode;

                            // getValue returns the text of the first child, so a status element
                            // with no text gives "" and takes the non-Success branch.
                            String status = getValue("status", eElement);
                            String msg1 = getValue("message", eElement);

                            if (status.equals("Success")) {
                                showCustomDialog(msg1);
                                etMobile.getText().clear();
                                etAmount.getText().clear();
                            } else {
                                showCustomDialog(msg1);
                            }

                        }
                    } catch (Exception e1) {
                        // If the reply is not well-formed XML, for example an exception message
                        // from mobile_recharge2, the parser's error message is shown instead.
                        showCustomDialog(e1.getMessage());
                    }
                    break;
                case 2:
                    customProgress.hideProgress();
                    // The info reply is not parsed; showCustomDialog renders it as HTML, so markup
                    // in the reply is formatted.
                    showCustomDialog(responseMobile);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the recharge request for the given URL. Its success callback and its own exception
     * path both store text in responseMobile and post message 1, so handler always tries to read
     * that text as XML.
     */
    private void mobile_recharge2(String url) {
        try {

            WebService webService = new WebService(this, url, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    // Posting from the callback hands the UI work to the main thread, where
                    // handler was created.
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
     * Same flow as mobile_recharge2, but posts message 2, so the reply or the exception message is
     * displayed as is.
     */
    private void mobile_recharge3(String url) {
        try {

            WebService webService = new WebService(this, url,
                    new OnTaskDoneListener() {

                        @Override
                        public void onTaskDone(String responseData) {
                            responseMobile = responseData;
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onError() {
                        }
                    });
            webService.execute();

        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Finds the first element named tag under element and returns the value of its first child
     * node. For example, <status>Success</status> gives Success, and an empty <message/> gives "".
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        if (nodes.item(0) != null)
            return nodes.item(0).getNodeValue();
        else
            return "";
    }

    /**
     * Shows msg, rendered as HTML, in a my_dialog layout closed by its OK button. Inflating
     * against the content view with attach set to false keeps the layout parameters without adding
     * the view to the screen.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        //Inflate the dialog with custom view
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvmsgDialog = dialogView.findViewById(R.id.tvDialogText);
        tvmsgDialog.setText(Html.fromHtml(msg));
        //OK Button
        Button btnOkDialog = dialogView.findViewById(R.id.buttonOk);
        //AlertDialogBuilder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);

        //AlertDialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Setting the OK listener after show is fine, because both steps run on the same thread
        // before any tap is handled.
        alertDialog.show();

        //OK button click listener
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
            // The action bar's up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the options menu has no items.
        return true;
    }

}
