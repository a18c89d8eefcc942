/*
 * Collects a 10-digit data card number and an amount, confirms them in a dialog, then sends a
 * recharge request. The request is built from the stored credentials and the operator code passed
 * in the launching intent. It runs on a background thread through WebService, whose callback
 * stores the raw reply in responseMobile and posts message 1 to handler. The handler parses the
 * XML reply on the thread it was created on and shows its message, clearing both fields on
 * success. The contact picker can fill the number field, and READ_CONTACTS is requested each time
 * the screen is created.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class Datacard extends AppCompatActivity {

    SharedPreferences SharedPrefs;
    EditText etMobile, etAmount;
    TextView tvOperator;
    Button bttnRecharge;
    ImageButton imgContact;
    CustomProgress customProgress;
    /**
     * responseMobile is written by the WebService callback or by the catch block in
     * mobile_recharge2, and read by handler right after the message is posted.
     */
    String responseMobile = "", no1 = "", operator1 = "";
    ProgressDialog progressDialog;
    ImageView imgLogo;
    /**
     * Sent with the READ_CONTACTS request and matched again in onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Document doc = null;
            switch (msg.what) {
                case 0:
                    // The progress is hidden before parsing, so it goes away even when parsing
                    // throws.
                    customProgress.hideProgress();
                    try{
                        //document element
                        DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        // The reply string is turned back into bytes with the platform default
                        // charset and parsed as an XML document.
                        doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();

                        //get the data from server
                        NodeList nodeLst = doc.getElementsByTagName("data");
                        // A reply with no <data> element shows nothing, so the user only sees the
                        // progress disappear.
                        if(nodeLst.getLength()>0) {
                            Element fstElmnt = (Element) nodeLst.item(0);
                            String status = getValue("status", fstElmnt);
                            String message = getValue("message", fstElmnt);
                            // Both branches show the server message unchanged, so in this case the
                            // status makes no visible difference.
                            if(status.equals("Success")){
                                showCustomDialog(message);

                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure ends here and shows the exception text. This includes
                        // a non-XML reply and a missing status or message tag, which makes
                        // getValue throw.
                        showCustomDialog(e.getMessage());
                    }

                    break;

                case 1:
                    // Prints the raw reply to standard output before parsing.
                    System.out.println("output: "+responseMobile);
                    customProgress.hideProgress();
                    try{
                        //document element
                        DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();

                        //get the data from server
                        NodeList nodeLst = doc.getElementsByTagName("data");
                        if(nodeLst.getLength()>0) {
                            Element fstElmnt = (Element) nodeLst.item(0);
                            String status = getValue("status", fstElmnt);
                            String message = getValue("message", fstElmnt);
                            // The match is exact and case-sensitive. For example,
                            // <data><status>Success</status><message>Done</message></data> shows
                            // "Done" and clears both fields. Any other status, such as "Failure",
                            // keeps the entries so the user can retry.
                            if(status.equals("Success")){
                                showCustomDialog(message);
                                etMobile.getText().clear();
                                etAmount.getText().clear();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datacard);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        // "MyPrefs" supplies the Username and Password that are read later, when the recharge URL
        // is built.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        setTitle("Data Card");
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        // title, image and opcode are captured as finals so the click listeners below can use
        // them. title is rendered as HTML, image is loaded by Picasso and opcode goes into the
        // URL.
        final String title = intent.getStringExtra("title");
        final String image = intent.getStringExtra("image");
        final String opcode = intent.getStringExtra("opcode");

        tvOperator = (TextView) findViewById(R.id.tvOperator);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etAmount = (EditText) findViewById(R.id.etAmount);
        imgContact = (ImageButton) findViewById(R.id.imgContact);
        bttnRecharge = (Button) findViewById(R.id.bttnRecharge);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);

        // Html.fromHtml renders any markup in the operator title instead of showing the tags.
        tvOperator.setText(Html.fromHtml(title));

        Picasso.with(Datacard.this).load(image).into(imgLogo);

        // Asks for contacts access every time the screen is created, whether or not it was granted
        // before.
        EnableRuntimePermission();

        imgContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ic = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 7 routes the picked contact to the second branch of
                // onActivityResult.
                startActivityForResult(ic, 7);
            }
        });

        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order (empty number, length not exactly 10, empty amount), and the
                // first failure shows a dialog and focuses that field. For example, "98765" has
                // length 5 and gets the 10-digit message. The amount is only checked for
                // emptiness.
                if (etMobile.getText().toString().equals("")) {
                    showCustomDialog("Please enter datacard no");
                    etMobile.requestFocus();
                } else if (etMobile.getText().length() != 10) {
                    showCustomDialog("Datacard no must be 10 digit");
                    etMobile.requestFocus();
                } else if (etAmount.getText().toString().equals("")) {
                    showCustomDialog("Please enter amount");
                    etAmount.requestFocus();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Datacard.this);

                    LayoutInflater factory = getLayoutInflater();
                    // These locals belong to the confirmation layout and shadow the activity's
                    // fields of the same names. Filling them does not change the main screen.
                    final View confirmView = factory.inflate(R.layout.confirm_recharge, null);
                    ImageView imgLogo = (ImageView) confirmView.findViewById(R.id.imgLogo);
                    TextView tvOperator = (TextView) confirmView.findViewById(R.id.tvOperator);
                    TextView tvAmount = (TextView) confirmView.findViewById(R.id.tvAmount);
                    TextView tvMobile = (TextView) confirmView.findViewById(R.id.tvMobile);
                    tvOperator.setText(Html.fromHtml(title));
                    // Prefixes the amount with the rupee sign; "150" shows as "₹ 150".
                    tvAmount.setText("\u20B9 " + etAmount.getText().toString());
                    tvMobile.setText(etMobile.getText().toString());
                    Picasso.with(Datacard.this).load(image).into(imgLogo);
                    // Not cancelable, so only Cancel or Submit closes the confirmation.
                    builder.setCancelable(false);
                    builder.setView(confirmView);
                    TextView bttnCancel = (TextView) confirmView.findViewById(R.id.bttnCancel);
                    TextView bttnSubmit = (TextView) confirmView.findViewById(R.id.bttnSubmit);
                    final AlertDialog dialog = builder.create();

                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirmation closes and the progress shows before the network
                            // call. The call runs on a new thread so the UI thread is not blocked.
                            dialog.cancel();
                            customProgress = CustomProgress.getInstance();
                            customProgress.showProgress(Datacard.this, getString(R.string.title_pleasewait), false);
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // The user values are URL-encoded as UTF-8, while opcode
                                        // and the fixed circlecode are appended as they are.
                                        // rechargeType is already written in encoded form
                                        // ("Data%20Card").
                                        mobile_recharge2(clsVariables.Url + "MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12" + "&operatorcode=" + opcode + "&number=" + URLEncoder.encode(etMobile.getText().toString(), "UTF-8")
                                                + "&amount=" + URLEncoder.encode(etAmount.getText().toString(), "UTF-8") + "&rechargeType=Data%20Card&dob=na");
                                    } catch (Exception e) {
                                        // Exceptions while building the URL are only printed, and
                                        // handler receives no message from this path.
                                        e.printStackTrace();
                                    }
                                }
                            }).start();

                        }
                    });
                    bttnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(Datacard.this,"Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void EnableRuntimePermission(){
        // Both branches issue the same request; the rationale branch only adds an explanatory
        // toast first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(Datacard.this, Manifest.permission.READ_CONTACTS)) {
            Toast.makeText(Datacard.this,"CONTACTS permission allows us to Access CONTACTS app", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(Datacard.this, new String[]{Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
        } else {
            ActivityCompat.requestPermissions(Datacard.this, new String[]{Manifest.permission.READ_CONTACTS}, RequestPermissionCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with code 2018 carries an "Amount" extra. For example, "Rs. 199" is trimmed,
        // "Rs." is removed to give " 199", and spaces are removed to give "199" in the amount
        // field.
        if (requestCode == 2018) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("Amount").trim();
                etAmount.setText(result.replace("Rs.", "").replace(" ", ""));
            }
        }
        else if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                try {
                    // getData() method will have the Content Uri of the selected contact
                    Uri uri = data.getData();
                    //Query the content uri
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    // Only the first row of the picked contact is read, for its id and its
                    // has-phone flag.
                    if (cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                        // HAS_PHONE_NUMBER comes back as a string such as "1" or "0" and is parsed
                        // to compare with 1.
                        int hasPhone = Integer.valueOf(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                        if (hasPhone == 1) {
                            // Looks up all phone rows whose CONTACT_ID equals the picked contact's
                            // id.
                            Cursor phoneCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                                    , null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            // Each number overwrites etMobile, so with several numbers the last
                            // row in the cursor wins.
                            while (phoneCursor.moveToNext()) {
                                String no = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Strips everything but digits. For example, "+1 (555) 010-2345"
                                // becomes "15550102345" (11 digits), and its last 10 digits
                                // "5550102345" are kept.
                                no = no.replaceAll("[^0-9]", "");
                                // keep only the last 10 digits of longer numbers
                                if (no.length() > 10) {
                                    String lastDigits = no.substring(no.length() - 10);
                                    etMobile.setText(lastDigits);
                                } else {
                                    // Numbers of 10 digits or fewer are shown as they are, and
                                    // shorter ones then fail the 10-digit check on submit.
                                    etMobile.setText(no);
                                }
                            }
                            phoneCursor.close();
                        }
                    }
                    cursor.close();
                } catch (Exception e) {
                    // Any failure while reading the contact is only printed and leaves the number
                    // field unchanged.
                    e.printStackTrace();
                }
            }
        }
    }

    //---process datacard...
    private void mobile_recharge2(String url){
        // Called from the Submit thread. onError does nothing, so only onTaskDone or this catch
        // block reach handler. If creating or running WebService throws, the exception text
        // becomes responseMobile, fails XML parsing in handler, and is shown through the catch
        // path there.
        try{
            WebService ws = new WebService(Datacard.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    responseMobile = response;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {

                }
            });
            ws.execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Returns the text of the first child node of the first tag element under element, for example
     * "Done" from <message>Done</message>. An empty tag such as <message/> gives "". A missing tag
     * throws a NullPointerException from item(0), which the caller's catch handles.
     */
    private String getValue(String tag,Element element){
        NodeList nodeList1 = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node1 = nodeList1.item(0);
        String return_val="";
        if(node1!=null){
            return_val=""+nodeList1.item(0).getNodeValue();
        }
        return return_val;
    }

    private void showCustomDialog(String message) {
        // Inflates against the content view so the layout parameters resolve, but passes false so
        // the dialog view is not attached to the screen.
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(Datacard.this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(Datacard.this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        // Every call builds a new dialog, so several messages in a row stack as separate dialogs.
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
        // Returns true without inflating any items, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {

            // The up arrow set in onCreate ends this activity and returns to the previous screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

}
