/*
 * Lets a signed-in user pick a bank and an account type and send account details to the recharge
 * server. On creation it requests the bank list using the username and password stored in
 * preferences. It parses the XML reply into two parallel lists that back the bank spinner, and the
 * chosen bank's id is kept in bankId. The Add button checks each input in turn, then builds a
 * query URL on a background thread and passes it to WebService. The reply is stored in
 * responseMobile and signalled to a Handler, which parses it, shows its message in a dialog and
 * clears the form on success.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AddBankDetails extends AppCompatActivity {

    private static final String TAG = Rechargehistory.class.getSimpleName();
    CustomProgress customProgress;
    Button bttnAdd;
    SharedPreferences SharedPrefs;
    ArrayAdapter<String> adapter;
    /**
     * Text of the chosen account type, sent URL-encoded as the AccountType parameter; it stays
     * empty until the account type spinner reports a selection.
     */
    String accountType = "";
    EditText etAccountNo,etIFSC,etBranch,etAccountname;
    ImageView imgErrow,imgPack;
    /**
     * Opcode of the bank chosen in spBanks, taken from griditem at the same position; resetting
     * the spinner to position 0 sets it back to the placeholder's "0".
     */
    String bankId = "";
    Spinner spAccountType,spBanks;
    ArrayAdapter<String> adapter1;
    /**
     * griditem and worldlist are filled side by side by parseResult, so index i in the bank
     * spinner's labels matches index i here; both hold the placeholder at index 0.
     */
    ArrayList<GridItem> griditem;
    ArrayList<String> worldlist;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbankdetails);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Add bank details");
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        etAccountNo=(EditText)findViewById(R.id.etAccountNo);
        etIFSC=(EditText)findViewById(R.id.etIFSC);
        etBranch=(EditText)findViewById(R.id.etBranch);
        etAccountname=(EditText)findViewById(R.id.etAccountname);
        imgErrow=(ImageView)findViewById(R.id.imgErrow);
        imgPack=(ImageView)findViewById(R.id.imgpack);
        spAccountType=(Spinner)findViewById(R.id.spAccountType);
        spBanks=(Spinner)findViewById(R.id.spBanks);
        bttnAdd=(Button)findViewById(R.id.bttnAdd);
        // Starts the bank list request before the account type adapter is set up; the bank spinner
        // gets its adapter only later, inside the request's callback.
        getsearch();

        adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, accountTypes);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        spAccountType.setAdapter(adapter);
        imgErrow.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v)
            {
                spAccountType.performClick();
            }
        });
        spAccountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {

                // The selected text is stored only when it differs from this literal; the Add
                // button separately blocks position 0, the placeholder row.
                if (!parent.getItemAtPosition(position).toString().equals(" - Select Usertype - "))
                {
                    System.out.println("Usertype: "+parent.getItemAtPosition(position).toString());
                    accountType=parent.getItemAtPosition(position).toString();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        imgPack.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v)
            {
                spBanks.performClick();
            }
        });
        spBanks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, android.view.View v, int position, long id) {

                // The lookup relies on griditem and the spinner's adapter holding the same order,
                // which parseResult guarantees by adding to both lists together.
                bankId=griditem.get(position).getOpcode();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in a fixed order and stop at the first failure, focusing that control
                // and naming it in a dialog. Position 0 in either spinner is the placeholder, and
                // text fields only need to be non-empty.
                if (spBanks.getSelectedItemPosition() == 0)
                {
                    spBanks.requestFocus();
                    showCustomDialog("Please select bank");
                }
                else if(spAccountType.getSelectedItemPosition()==0)
                {
                    spAccountType.requestFocus();
                    showCustomDialog("Please select account type");
                }
                else if(etAccountname.getText().toString().equals(""))
                {
                    etAccountname.requestFocus();
                    showCustomDialog("Please enter account name");
                }
                else if(etAccountNo.getText().toString().equals(""))
                {
                    etAccountNo.requestFocus();
                    showCustomDialog("Please enter account no");
                }
                else if(etIFSC.getText().toString().equals(""))
                {
                    etIFSC.requestFocus();
                    showCustomDialog("Please enter ifscode");
                }
                else if(etBranch.getText().toString().equals(""))
                {
                    etBranch.requestFocus();
                    showCustomDialog("Please enter branch");
                }
                else
                {
                    // The progress dialog stays up until the handler receives message 0 and hides
                    // it.
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(AddBankDetails.this, getString(R.string.app_name), false);

                    // The URL is built off the main thread, but EditText values are read here
                    // directly; the request itself is handed on to mobile_recharge2.
                    Thread action = new Thread(new Runnable() {
                        public void run() {
                            try {
                                // Each user value is form-encoded, so an account name "A B" is
                                // sent as "A+B". bankId is appended as received from the bank list
                                // reply.
                                String Url1 = clsVariables.Url+"bankdetails.aspx?UserName="+ URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8")
                                        + "&Password="+ URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8")
                                        + "&bankid="+ bankId
                                        + "&AccountType="+ URLEncoder.encode(accountType,"UTF-8")
                                        + "&AccountNo="+ URLEncoder.encode(etAccountNo.getText().toString(),"UTF-8")
                                        + "&Branch="+ URLEncoder.encode(etBranch.getText().toString(),"UTF-8")
                                        + "&IFSCode="+ URLEncoder.encode(etIFSC.getText().toString(),"UTF-8")
                                        + "&AccountName="+ URLEncoder.encode(etAccountname.getText().toString(),"UTF-8");
                                mobile_recharge2(Url1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    action.start();
                }
            }
        });

    }

    /**
     * Runs the request through WebService and reports the outcome to the handler as message 0.
     * Failures thrown while creating or starting the task put the exception message into
     * responseMobile instead. onError sends nothing, so the progress dialog is not hidden on that
     * path.
     */
    private void mobile_recharge2(String Url) {
        try {
            WebService webService = new WebService(AddBankDetails.this, Url, new OnTaskDoneListener() {
                public void onTaskDone(String responseMobile1) {
                    // responseMobile is shared between this callback and handleMessage; it must be
                    // set before the message is sent so the handler parses the new reply.
                    responseMobile = responseMobile1;
                    handler.sendEmptyMessage(0);

                }

                public void onError() {
                }
            });
            webService.execute();
        } catch (Exception e) {

            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    String responseMobile = "";
    /**
     * Created during construction on the main thread, so handleMessage runs on the main looper and
     * may touch views and dialogs.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    // The progress dialog is hidden before parsing, so it goes away even when the
                    // reply cannot be parsed.
                    customProgress.hideProgress();

                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf
                                .newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setByteStream(new ByteArrayInputStream(responseMobile.getBytes()));

                        org.w3c.dom.Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();

                        // Expects a reply shaped like data with status and message children. If no
                        // data element exists, nothing is shown to the user.
                        NodeList nodes = doc.getElementsByTagName("data");
                        if (nodes.getLength() > 0) {

                            Element element = (Element) nodes.item(0);
                            String vStatus = getValue("status", element);
                            String vMessage = getValue("message", element);


                            // Only the exact text "Success" counts as success; any other status
                            // just shows the server message and leaves the form as typed.
                            if (vStatus.equals("Success"))
                            {
                                showCustomDialog(vMessage);
                                etBranch.setText("");
                                etAccountNo.setText("");
                                etIFSC.setText("");
                                etAccountname.setText("");
                                // Resetting both spinners to position 0 fires their listeners, so
                                // bankId becomes "0" again, and the form returns to its starting
                                // state for another entry.
                                spBanks.setSelection(0);
                                spAccountType.setSelection(0);
                            }

                            else
                            {
                                showCustomDialog(vMessage);
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors, including a missing status or message tag that makes
                        // getValue throw, are shown as the exception message in the dialog.
                        showCustomDialog(e.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Index 0 is the placeholder row that the Add button rejects; "Current" and "Saving" are the
     * values that can be sent.
     */
    static final String[] accountTypes = new String[]{" - Select AccountType - ", "Current", "Saving"};

    /**
     * Shows s in the my_dialog layout with a single OK button that dismisses it; each call builds
     * a new dialog.
     */
    private void showCustomDialog(String s) {

        // The content view is passed only so inflate can compute layout parameters; attachToRoot
        // is false, so the dialog view is not added to the activity.
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(s);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);


        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The listener can be set after show because it only dismisses the dialog built above.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Requests the bank list and, in the callback, fills the lists and gives spBanks a new adapter
     * over worldlist. Exceptions while building or starting the request are only printed, leaving
     * the spinner without an adapter.
     */
    private void getsearch() {
        try {

            String Url = clsVariables.Url+"banklist.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8");
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            WebService task = new WebService(AddBankDetails.this, Url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String result) {
                    Integer intstatus = 0;
                    parseResult(result);
                    intstatus = 1;
                    // intstatus is set to 1 just above, so the adapter branch runs after every
                    // parse.
                    if (intstatus == 1) {
                        spBanks.setVisibility(View.VISIBLE);
                        // Use an ArrayAdapter to show the banks in the spinner
                        adapter1= new ArrayAdapter<String>(AddBankDetails.this,android.R.layout.simple_spinner_item, worldlist);
                        adapter1.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                        spBanks.setAdapter(adapter1);
                    } else {
                        Toast.makeText(AddBankDetails.this, result, Toast.LENGTH_SHORT).show();
                    }
                    mProgressBar.setVisibility(View.GONE);

                }

                @Override
                public void onError() {
                }

            });
            task.execute();

            // The progress bar is shown after the task starts and hidden in onTaskDone; onError
            // leaves it visible.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads every line and joins them without separators, so an input of "a\nb" gives "ab"; the
     * stream is closed once reading ends.
     */
    String streamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String str = "";
        String line;
        while ((line = reader.readLine()) != null) {
            str = str + line;
        }
        if (is != null) {
            is.close();
        }
        return str;
    }
    /**
     * Rebuilds griditem and worldlist from scratch, so a second call replaces the earlier bank
     * list instead of appending to it.
     */
    private void parseResult(String result) {
        try {
            System.out.println(result);
            griditem = new ArrayList<GridItem>();
            worldlist = new ArrayList<String>();
            // The placeholder item takes index 0 with opcode "0", matching the check in the Add
            // button that rejects position 0.
            GridItem item = new GridItem();
            item.setTitle(" - Select Banks - ");
            item.setOpcode("0");
            griditem.add(item);
            worldlist.add(" - Select Banks - ");
            try {


                org.w3c.dom.Document doc = null;
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                is.setByteStream(new ByteArrayInputStream(result.getBytes()));

                doc = db.parse(is);
                doc.getDocumentElement().normalize();

                // Each Recharge element with Bank and Id children becomes one spinner row. A parse
                // error stops the loop, keeps any rows already added and only prints the stack
                // trace.
                NodeList nodes = doc.getElementsByTagName("Recharge");
                if (nodes.getLength() > 0) {
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node node = nodes.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element) node;
                            GridItem item1 = new GridItem();
                            String vBank = getValue("Bank", element);
                            String vId = getValue("Id", element);
                            item1.setTitle(vBank);
                            item1.setOpcode(vId);
                            griditem.add(item1);
                            worldlist.add(vBank);
                        }
                    }
                } else {
                    // With no Recharge elements the lists hold only the placeholder, so the
                    // spinner offers nothing to select beyond it.
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns the text of the first child node of the first matching tag, or an empty string when
     * that tag has no children, as with an empty element. If the tag is absent, item(0) is null
     * and the call throws, which the callers' catch blocks handle.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = null;

        if (nodes.item(0) != null) {
            node = nodes.item(0);
            return node.getNodeValue();
        } else
            return "";
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the action bar's Up arrow, enabled in onCreate, is handled; it closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Returns true without inflating anything, so no options items are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
