/*
 * Shows a report of downline transactions for a chosen user and date range. On creation it fills
 * the from and to fields with today's date in dd-MM-yyyy form, loads the user list into the
 * spinner through getsearch2, and runs one search through getsearch. The search button reruns
 * getsearch with the current fromstring, tostring and UserId. Both requests send the stored
 * username and password, and parseResult2 and parseResult parse their XML replies. The spinner
 * position indexes griditem, which parseResult2 fills in step with worldlist, the list of labels
 * the spinner shows.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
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
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DownlineReport extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private GridView mGridView;
    private ProgressBar mProgressBar;
    private GridViewAdapter2 mGridAdapter;
    /**
     * Rows of the current search; getsearch replaces it with a new list on each call, and
     * parseResult fills it before the adapter is given it.
     */
    private ArrayList<GridItem2> mGridData;
    /**
     * Users behind the spinner, in the same order as worldlist; index 0 is the " - All - " entry
     * with opcode "0".
     */
    ArrayList<GridItem> griditem;
    SharedPreferences SharedPrefs;
    Intent intent;
    Spinner spUsers;
    EditText etFrom, etTo;
    Button bttnSearch;
    ImageButton imgFrom, imgTo;
    ArrayList<String> worldlist;
    ImageView imgErrow;
    /**
     * Query values for getsearch: fromstring and tostring in dd-MM-yyyy form, and UserId as the
     * opcode of the chosen spinner entry, which starts as the text "null" until a selection is
     * reported.
     */
    String fromstring="",tostring="",UserId="null";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline_report);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Downline Transactions");
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        spUsers=(Spinner)findViewById(R.id.spUsers);
        etFrom=(EditText)findViewById(R.id.etFrom);
        etTo=(EditText)findViewById(R.id.etTo);
        imgFrom=(ImageButton)findViewById(R.id.imgFrom);
        imgTo=(ImageButton)findViewById(R.id.imgTo);
        bttnSearch=(Button)findViewById(R.id.bttnSearch);
        imgErrow=(ImageView)findViewById(R.id.imgErrow);
        // Two calendars hold the picked from and to dates; each also seeds its own picker, so
        // reopening a picker starts at the last date chosen.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();
        // Writes the picked from date to myCalendar and to both etFrom and fromstring, padding day
        // and month to two digits: day 7 with monthOfYear 2 becomes "07-03-" plus the year,
        // because the picker counts months from zero.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                int month = monthOfYear + 1;
                String month2 = month + "";
                if (month2.length() == 1) {
                    month2 = "0" + month;
                }
                String date = dayOfMonth + "";
                if (date.length() == 1) {
                    date = "0" + dayOfMonth;
                }
                etFrom.setText(date + "-" + month2 + "-" + year);
                fromstring=date + "-" + month2 + "-" + year;
            }
        };
        // Both fields start at today's date; padding is decided from the string length of the day
        // and month, so 5 becomes "05" while 12 stays as it is.
        String month2 = (myCalendar.get(Calendar.MONTH)+1) + "";
        String date2 = (myCalendar.get(Calendar.DAY_OF_MONTH)) + "";
        String month3 = (myCalendar2.get(Calendar.MONTH)+1) + "";
        String date3 = (myCalendar2.get(Calendar.DAY_OF_MONTH)) + "";
        fromstring=((date2.length() == 1) ? "0" : "")
                + myCalendar.get(Calendar.DAY_OF_MONTH)
                + "-"
                + ((month2.length() == 1) ? "0" : "")
                + (myCalendar.get(Calendar.MONTH)+1)
                + "-"
                + myCalendar.get(Calendar.YEAR);
        etFrom.setText(fromstring);
        tostring=((date3.length() == 1) ? "0" : "")
                + myCalendar2.get(Calendar.DAY_OF_MONTH)
                + "-"
                + ((month3.length() == 1) ? "0" : "")
                + (myCalendar2.get(Calendar.MONTH)+1)
                + "-"
                + myCalendar2.get(Calendar.YEAR);
        etTo.setText(tostring);
        // Same formatting as the from listener, but it updates myCalendar2, etTo and tostring.
        final DatePickerDialog.OnDateSetListener date2y = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                int month = monthOfYear + 1;
                String month2 = month + "";
                if (month2.length() == 1) {
                    month2 = "0" + month;
                }
                String date = dayOfMonth + "";
                if (date.length() == 1) {
                    date = "0" + dayOfMonth;
                }
                etTo.setText(date + "-" + month2 + "-" + year);
                tostring=date + "-" + month2 + "-" + year;
            }
        };
        // Tapping either the text field or its icon opens the same picker for that end of the
        // range.
        etFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this ,R.style.DialogTheme , date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        etTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this ,R.style.DialogTheme , date2y, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        imgFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this ,R.style.DialogTheme , date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        imgTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this ,R.style.DialogTheme , date2y, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // The arrow image opens the spinner's drop-down as if the spinner itself were tapped.
        imgErrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spUsers.performClick();
            }
        });
        spUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions match because worldlist and griditem are filled in the same order;
                // choosing " - All - " sends userid 0.
                UserId=griditem.get(position).getOpcode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The first search uses whatever UserId holds at this point, the text "null" unless the
        // spinner has already reported a selection.
        getsearch2();
        getsearch();
        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getsearch();
            }
        });
    }

    /**
     * Requests the user list from getusers.aspx with the stored credentials, and when the reply
     * arrives builds the spinner adapter from worldlist as parseResult2 filled it. The progress
     * bar is shown once the request is started and hidden in the reply handler; onError does
     * nothing. An exception while building the request is printed, and no request is sent.
     */
    private void getsearch2() {

        try {
            String getservice = null;
            String url2 = clsVariables.Url+"getusers.aspx";

            getservice = url2 + "?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8")
                    +"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8");

            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            WebService webService = new WebService(this,
                    getservice, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    Integer i = 0;
                    parseResult2(response);
                    i = 1;
                    if (i == 1)
                    {
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                DownlineReport.this, android.R.layout.simple_spinner_item, worldlist); //selected item will look like a spinner set from XML
                        // Drop-down rows use the single-choice style, while the closed spinner
                        // shows the plain item layout.
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                        spUsers.setAdapter(spinnerArrayAdapter);
                    } else {
                        Toast.makeText(DownlineReport.this, response,
                                Toast.LENGTH_SHORT).show();
                    }
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                }
            });
            webService.execute();
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Rebuilds griditem and worldlist from the reply, starting with the " - All - " entry and then
     * adding one entry per Recharge element, with its User text as label and its Id text as
     * opcode. No Recharge elements gives a "No record(s) found" toast and leaves only the All
     * entry; a parse failure, or a Recharge without User or Id, shows the raw reply as a toast and
     * keeps the entries added before the failure.
     */
    private void parseResult2(String result) {
        try {
            System.out.println(result);
            griditem = new ArrayList<>();
            worldlist=new ArrayList<>();

            GridItem item2 = new GridItem();
            item2.setTitle(" - All - ");
            item2.setOpcode("0");
            griditem.add(item2);
            worldlist.add(" - All - ");
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                InputSource inputSource = new InputSource(new ByteArrayInputStream(result.getBytes()));
                Document doc = documentBuilder.parse(inputSource);
                // Normalizing merges adjacent text nodes, so the first child that getValue reads
                // holds the whole text of a tag.
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("Recharge");

                // Iterate through all the Recharge tags
                if (nodeList.getLength() > 0) {
                    for (int loop = 0; loop < nodeList.getLength(); loop++) {
                        Node node = nodeList.item(loop);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element elem = (Element) node;
                            // Get the GridItem details from a nodelist of elements
                            GridItem item = new GridItem();
                            String uname = getValue("User", elem);
                            String uid = getValue("Id", elem);
                            item.setTitle(uname);
                            item.setOpcode(uid);
                            griditem.add(item);
                            worldlist.add(uname);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs one transaction search against getrecharges2.aspx for the current date range and
     * UserId. A new empty list and adapter are bound to the grid before the request starts, so
     * earlier results disappear at once. The reply handler lets parseResult fill mGridData and
     * hands it to the adapter, or shows "No data found". The from and to values are appended
     * without URL encoding, unlike the credentials.
     */
    private void getsearch() {
        try {
            String getservice = null;
            String url2 = clsVariables.Url +"getrecharges2.aspx";
            getservice = url2 + "?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&from=" + fromstring
                    + "&to=" + tostring
                    + "&userid=" +UserId;

            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Initialize with empty data
            mGridData = new ArrayList<>();
            mGridAdapter = new GridViewAdapter2(this, R.layout.grid_item_layout2, mGridData);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Each grid cell runs the fade animation, with each column and each row delayed by 0.2
            // of the animation's duration.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
            mGridView.setLayoutAnimation(controller);
            mGridView.setAdapter(mGridAdapter);
            WebService webService = new WebService(this,
                    getservice, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    Integer i = 0;
                    // parseResult returns "found" only when the reply has at least one Recharge
                    // element; any other outcome, a parse error included, counts as no data.
                    if (parseResult(response).equals("found")) {
                        i = 0;
                    }
                    else
                    {
                        i=1;
                    }
                    if (i == 0) {
                        mGridAdapter.setGridData(mGridData);
                    } else if(i==1) {
                        Toast.makeText(DownlineReport.this, "No data found",
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(DownlineReport.this, response,
                                Toast.LENGTH_SHORT).show();
                    }
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                }
            });
            webService.execute();
            mProgressBar.setVisibility(View.VISIBLE);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    if (intent == null) return;   // no screen gives this one "rechargetype": its rows open no recharge screen
                    GridItem item = (GridItem) parent.getItemAtPosition(position);
                    if (intent.getStringExtra("rechargetype").equals("Mobile")) {
                        Intent intent = new Intent(DownlineReport.this, Prepaid.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("image", item.getImage());
                        intent.putExtra("opcode", item.getOpcode());
                        startActivity(intent);
                    } else if (intent.getStringExtra("rechargetype").equals("DTH")) {
                        Intent intent = new Intent(DownlineReport.this, DTH.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("image", item.getImage());
                        intent.putExtra("opcode", item.getOpcode());
                        startActivity(intent);
                    } else if (intent.getStringExtra("rechargetype").equals("Postpaid")) {
                        Intent intent = new Intent(DownlineReport.this, Postpaid.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("image", item.getImage());
                        intent.putExtra("opcode", item.getOpcode());
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    String streamToString(InputStream in) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
        String line;
        String value = "";
        while ((line = bufferedReader.readLine()) != null) {
            value += line;
        }
        if (in != null) {
            in.close();
        }
        return value;
    }

    /**
     * Appends one GridItem2 per Recharge element to mGridData, copying fourteen child texts, and
     * returns "found" when at least one Recharge element exists. It returns "notfound" when there
     * are no Recharge elements, when the XML cannot be parsed, and when any Recharge lacks one of
     * those tags, because getValue then throws. Rows added before such a failure stay in
     * mGridData.
     */
    private String parseResult(String result) {
        try {
            System.out.println(result);
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                InputSource inputSource = new InputSource(new ByteArrayInputStream(result.getBytes()));
                Document doc = documentBuilder.parse(inputSource);
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("Recharge");

                // Iterate through all the Recharge tags
                if (nodeList.getLength() > 0) {
                    for (int loop = 0; loop < nodeList.getLength(); loop++) {
                        Node node = nodeList.item(loop);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element elem = (Element) node;
                            // Get the GridItem2 details from a nodelist of elements
                            GridItem2 item = new GridItem2();
                            String logo = getValue("Logo", elem);
                            String service = getValue("Service", elem);
                            String id = getValue("Id", elem);
                            String opname = getValue("Operator", elem);
                            String number = getValue("Number", elem);
                            String cost = getValue("Cost", elem);
                            String amount = getValue("Amount", elem);
                            String closing_bal = getValue("ClosingBal", elem);
                            String status = getValue("Status", elem);
                            String commamt = getValue("CommAmt", elem);
                            String user = getValue("User", elem);
                            String date = getValue("Date", elem);
                            String opidrref = getValue("OperatorRef", elem);
                            String dispute = getValue("Dispute", elem);
                            item.setServicetype(service);
                            item.setImage(logo);
                            item.setDispute(dispute);
                            item.setRechargeid(id);
                            item.setOpname(opname);
                            item.setNumber(number);
                            item.setCost(cost);
                            item.setCommamt(commamt);
                            item.setAmount(amount);
                            item.setBalance(closing_bal);
                            item.setStatus(status);
                            item.setRechargedate(date);
                            item.setUser(user);
                            item.setOperatorid(opidrref);
                            mGridData.add(item);
                        }
                    }
                    return "found";
                } else {
                    return "notfound";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "notfound";

            }
        } catch (Exception e) {
            e.printStackTrace();
            return "notfound";
        }
    }

    /**
     * Takes the first descendant element with the given tag and returns the text of its first
     * child, or "" when that element has no children, so an empty Dispute tag yields "". A missing
     * tag makes item(0) null, so the call throws a NullPointerException, which the callers' catch
     * blocks handle.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null) {
            return node.getNodeValue();
        } else {
            return "";
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow closes this screen and returns to the one below it.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true with no items added leaves this screen's options menu empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Shows the my_dialog layout with the given text in a dialog that closes when its OK button is
     * tapped.
     */
    private void showCustomDialog(String text) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(text);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
