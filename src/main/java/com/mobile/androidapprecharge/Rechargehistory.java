/*
 * Shows a user's recharge records fetched from a web service and lets the user narrow them by date
 * range, status and number. onCreate wires two date fields to pickers that keep fromstring and
 * tostring in dd-MM-yyyy form. It then calls getsearch2 to fill the status spinner and getsearch
 * to load records, and the Search button reruns getsearch. Each request's XML reply reaches
 * onTaskDone and goes to parseResult2 or parseResult, which read Recharge elements through
 * getValue into griditem/worldlist or mGridData. The action-bar search box filters the already
 * loaded mGridData in memory, without a new request.
 */
package com.mobile.androidapprecharge;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import android.widget.SearchView;
import android.widget.Spinner;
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

public class Rechargehistory extends AppCompatActivity {

    private static final String TAG = "Rechargehistory";
    Spinner spUsers;
    EditText etFrom,etTo,etNo;
    Button bttnSearch;
    ImageButton imgFrom,imgTo;
    ImageView imgErrow;

    Intent  intent;
    /**
     * Holds the stored Username and Password that every request URL carries, read from the private
     * "MyPrefs" file.
     */
    SharedPreferences SharedPrefs;
    private GridView mGridView;
    private ProgressBar mProgressBar;
    private GridViewAdapter2 mGridAdapter;
    /**
     * Rows from the latest getsearch reply. Each search replaces it with a new list, parseResult
     * fills it, and the search box filters it.
     */
    private ArrayList<GridItem2> mGridData;

    /**
     * worldlist holds the names the spinner shows, and griditem holds the item at the same index.
     * parseResult2 rebuilds both, so index N in one matches index N in the other.
     */
    ArrayList<String> worldlist;
    ArrayList<GridItem> griditem;

    /**
     * The literal string "null", not a Java null, is sent URL-encoded as the status parameter when
     * no spinner entry past the first is chosen.
     */
    String UserId = "null";
    /**
     * Chosen dates in dd-MM-yyyy form. Both start as today and go into the from and to query
     * parameters.
     */
    String fromstring = "", tostring = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargehistory);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);

        setTitle("Recharge History");

        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        spUsers = (Spinner)findViewById(R.id.spUsers);
        etFrom = (EditText)findViewById(R.id.etFrom);
        etTo = (EditText)findViewById(R.id.etTo);
        etNo = (EditText)findViewById(R.id.etNo);
        imgErrow = (ImageView)findViewById(R.id.imgErrow);

        imgFrom = (ImageButton)findViewById(R.id.imgFrom);
        imgTo = (ImageButton)findViewById(R.id.imgTo);

        bttnSearch = (Button)findViewById(R.id.bttnSearch);

        // Each picker has its own calendar, so it reopens on its own last chosen date. Both start
        // at the current time.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();

        // Stores the picked date in myCalendar so the next dialog opens there, then writes the
        // padded text to both etFrom and fromstring.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Pad month and day to two digits (dd-MM-yyyy)
                String month = ""+ ( monthOfYear + 1);
                // DatePicker months are zero-based, hence the +1. For example, monthOfYear 2 gives
                // "3", which has one character and becomes "03".
                if(month.length() == 1)
                {
                    month = "0"+(monthOfYear + 1);
                }
                String day = "" + dayOfMonth;
                if(day.length() == 1)
                {
                    day = "0"+dayOfMonth;
                }

                // With day 7 and monthOfYear 2 this writes "07-03-" followed by the year. Field
                // text and fromstring stay identical.
                etFrom.setText(""+day+"-"+(month+"")+"-"+year);
                fromstring  = day+"-"+ (month+"")+"-"+year;
            }
        };

        // These unpadded strings are used only for their length, to decide whether a leading zero
        // is needed. The date values themselves are read again from the calendars below.
        String month = "" + (myCalendar.get(Calendar.MONTH) + 1);
        String day = "" + (myCalendar.get(Calendar.DATE));
        String month2 = "" + (myCalendar2.get(Calendar.MONTH) + 1);
        String day2 = "" + (myCalendar2.get(Calendar.DATE));

        // Both calendars were created at the same moment, so the first search spans a single day,
        // today.
        fromstring = (day.length()==1?"0":"")+myCalendar.get(Calendar.DATE)+"-"+(month.length()==1?"0":"")+(myCalendar.get(Calendar.MONTH) + 1)+"-"+myCalendar.get(Calendar.YEAR);
        etFrom.setText(fromstring);
        tostring = (day2.length()==1?"0":"")+myCalendar2.get(Calendar.DATE)+"-"+(month2.length()==1?"0":"")+(myCalendar2.get(Calendar.MONTH) + 1)+"-"+myCalendar2.get(Calendar.YEAR);
        etTo.setText(tostring);

        // Same as the from-date listener, but it updates myCalendar2, etTo and tostring.
        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String month = ""+ ( monthOfYear + 1);
                if(month.length() == 1)
                {
                    month = "0"+(monthOfYear + 1);
                }
                String day = "" + dayOfMonth;
                if(day.length() == 1)
                {
                    day = "0"+dayOfMonth;
                }
                etTo.setText(""+day+"-"+(month)+"-"+year);
                tostring = day+"-"+(month)+"-"+year;
            }
        };


        // Tapping either the text field or its calendar icon opens the same picker, starting at
        // that field's last chosen date.
        etFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(Rechargehistory.this,R.style.DialogTheme, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        etTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(Rechargehistory.this,R.style.DialogTheme, date2, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        imgFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(Rechargehistory.this,R.style.DialogTheme, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        imgTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(Rechargehistory.this,R.style.DialogTheme, date2, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // The arrow image only opens the spinner's drop-down.
        imgErrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spUsers.performClick();
            }
        });

        spUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Entry 0 always sends the literal "null" rather than that entry's Id.
                if(position == 0)
                {

                    UserId = "null";
                }else
                {
                    // This lookup depends on griditem keeping the same order as worldlist, which
                    // the spinner displays.
                    UserId = griditem.get(position).getOpcode();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The spinner request is sent before the first records search. Both requests show the one
        // shared progress bar, and whichever reply is handled first hides it.
        getsearch2();
        getsearch();

        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getsearch();
            }
        });
    }

    /**
     * Requests the spinner's entries from getstatus.aspx with the stored credentials and binds the
     * names parsed by parseResult2.
     */
    private void getsearch2() {
        try
        {
            // If Username or Password is missing, URLEncoder.encode receives null and throws. The
            // catch below then prints the trace and no request is sent.
            String url=clsVariables.Url+"getstatus.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8")+
                    "&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8");

            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

            WebService webService = new WebService(Rechargehistory.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    Integer status=0;
                    // parseResult2 must run first so worldlist is rebuilt before the adapter reads
                    // it. status is set to 1 just before the check, so the adapter is built on
                    // every reply.
                    parseResult2(response);
                    status=1;

                    if (status == 1) {

                        ArrayAdapter<String> userslist = new ArrayAdapter<String>(Rechargehistory.this, android.R.layout.simple_spinner_item, worldlist);
                        // The open drop-down shows single-choice rows, while the closed spinner
                        // uses the simple item layout.
                        userslist.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                        spUsers.setAdapter(userslist);
                    } else {
                        Toast.makeText(Rechargehistory.this, response, Toast.LENGTH_SHORT).show();
                    }

                    // Runs after each reply handled here, regardless of how many entries were
                    // parsed.
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                }
            });
            webService.execute();
            // The bar is shown after execute, and onTaskDone hides it again.
            mProgressBar.setVisibility(View.VISIBLE);
        }
        catch (Exception  e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns the status XML into the parallel worldlist and griditem lists. Each Recharge element
     * supplies a User name and an Id.
     */
    private void parseResult2(String response)
    {
        try
        {
            System.out.println(response);

            // The lists are replaced, not cleared, so a previous result never mixes with the new
            // one.
            griditem = new ArrayList<>();
            worldlist=new ArrayList<>();
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                // getBytes uses the platform default charset to turn the reply text back into
                // bytes for the parser.
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                Document doc = db.parse(new InputSource(inputStream));
                doc.getDocumentElement().normalize();
                // getElementsByTagName matches Recharge elements at any depth, in document order,
                // so that order becomes the spinner order.
                NodeList nlist = doc.getElementsByTagName("Recharge");
                if(nlist.getLength()>0)
                {
                    for(int i=0;i<nlist.getLength();i++)
                    {
                        Node n = nlist.item(i);
                        if (n.getNodeType() == Node.ELEMENT_NODE) {
                            Element e = (Element) n;

                            GridItem item = new GridItem();
                            // getValue throws when a Recharge lacks a User or Id child. The inner
                            // catch then shows the raw reply as a toast, and the lists keep the
                            // entries added so far.
                            String OperatorName = getValue("User", e);
                            String opcode = getValue("Id", e);

                            item.setTitle(OperatorName);
                            item.setOpcode(opcode);
                            griditem.add(item);
                            worldlist.add(OperatorName);
                        }
                    }
                }
                else {
                    // An empty result leaves both lists empty, so the spinner gets an empty
                    // adapter.
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the getrecharges.aspx query from the credentials, date range, spinner status and
     * search number, then shows the parsed rows in the grid.
     */
    private void getsearch() {

        try
        {
            // An empty search box is sent as the literal "null", the same convention as UserId.
            String no = etNo.getText().toString().equals("")?"null":etNo.getText().toString();

            // The dates are not encoded. In dd-MM-yyyy form they contain only digits and hyphens,
            // so they are valid in a query as they stand.
            String url=clsVariables.Url+"getrecharges.aspx?UserName="+ URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8")+
                    "&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8")+
                    "&from="+fromstring+
                    "&to="+tostring+
                    "&status="+URLEncoder.encode(UserId,"UTF-8")+
                    "&searchno="+URLEncoder.encode(no,"UTF-8");

            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            // A fresh list and adapter are bound before the request, so old results leave the grid
            // at once. parseResult later fills this same list.
            mGridData = new ArrayList<>();
            mGridAdapter = new GridViewAdapter2(Rechargehistory.this, R.layout.grid_item_layout2, mGridData);
            Animation animation = AnimationUtils.loadAnimation(Rechargehistory.this, R.anim.fade_out);
            // Each grid cell fades in with a delay of 0.2 of the animation's length between
            // columns and between rows.
            GridLayoutAnimationController animationController = new GridLayoutAnimationController(animation, .2f, .2f);
            mGridView.setLayoutAnimation(animationController);
            mGridView.setAdapter(mGridAdapter);

            WebService webService = new WebService(Rechargehistory.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    Integer status=0;
                    // "found" maps to 0 and any other result maps to 1. parseResult returns only
                    // "found" or "notfound".
                    status=parseResult(response).equals("found")?0:1;
                    if (status == 0) {
                        // mGridData already holds the rows parseResult appended. Passing it again
                        // lets the adapter pick up the filled list.
                        mGridAdapter.setGridData(mGridData);

                    } else if (status == 1) {
                        Toast.makeText(Rechargehistory.this, "No data found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Rechargehistory.this, response, Toast.LENGTH_SHORT).show();
                    }

                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                }
            });
            webService.execute();
            mProgressBar.setVisibility(View.VISIBLE);


            // Set on every search. The new listener replaces the old one, so only one handler ever
            // exists.
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (intent == null) return;   // no screen gives this one "rechargetype": its rows open no recharge screen
                    GridItem item = (GridItem) parent.getItemAtPosition(position);
                    // The "rechargetype" extra picks the recharge screen, which receives the row's
                    // title, image and opcode. An unmatched value opens nothing.
                    if(intent.getStringExtra("rechargetype").equals("Mobile"))
                    {
                        Intent appInfo = new Intent(Rechargehistory.this, Prepaid.class);
                        appInfo.putExtra("title", item.getTitle());
                        appInfo.putExtra("image", item.getImage());
                        appInfo.putExtra("opcode", item.getOpcode());
                        startActivity(appInfo);
                    }
                    else if(intent.getStringExtra("rechargetype").equals("DTH"))
                    {
                        Intent appInfo = new Intent(Rechargehistory.this, DTH.class);
                        appInfo.putExtra("title", item.getTitle());
                        appInfo.putExtra("image", item.getImage());
                        appInfo.putExtra("opcode", item.getOpcode());
                        startActivity(appInfo);
                    }
                    else if(intent.getStringExtra("rechargetype").equals("Postpaid"))
                    {
                        Intent appInfo = new Intent(Rechargehistory.this, Postpaid.class);
                        appInfo.putExtra("title", item.getTitle());
                        appInfo.putExtra("image", item.getImage());
                        appInfo.putExtra("opcode", item.getOpcode());
                        startActivity(appInfo);
                    }
                }
            });
        }
        catch (Exception  e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);


        final MenuItem item=menu.findItem(R.id.menuSearch);
        final SearchView searchView= (SearchView) item.getActionView();

        // getIdentifier resolves the framework's own search_button id, so the SearchView's
        // built-in icon can be replaced with a white filter icon.
        ImageView searchButton = (ImageView) searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));
        searchButton.setImageResource(R.drawable.ic_filter);
        searchButton.setColorFilter(getResources().getColor(R.color.white));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            // Filters on every keystroke, and the Submit action does nothing extra.
            @Override
            public boolean onQueryTextChange(String newText) {

                System.out.println("output:......."+newText);

                String text = newText;

                ArrayList<GridItem2> nList = new ArrayList<GridItem2>();

                // Only rows from the latest search are scanned. Another search replaces mGridData,
                // so a later filter ignores the earlier rows.
                for(int i=0;i<mGridData.size();i++)
                {
                    GridItem2 gridItem = mGridData.get(i);

                    System.out.println("output:......."+newText);

                    // A row matches when any field contains the query. contains is case-sensitive,
                    // and an empty query matches every row, which restores the full list.
                    if (gridItem.getServicetype().contains(text)||
                            gridItem.getDispute().contains(text)||
                            gridItem.getImage().contains(text)||
                            gridItem.getRechargeid().contains(text)||
                            gridItem.getOpname().contains(text)||
                            gridItem.getNumber().contains(text)||
                            gridItem.getCost().contains(text)||
                            gridItem.getCommamt().contains(text)||
                            gridItem.getAmount().contains(text)||
                            gridItem.getBalance().contains(text)||
                            gridItem.getStatus().contains(text)||
                            gridItem.getRechargedate().contains(text)||
                            gridItem.getOperatorid().contains(text))
                        nList.add(gridItem);
                    // The adapter is rebuilt after each row is examined, so after the last row the
                    // grid shows every match. If mGridData is empty, the loop never runs and the
                    // grid is left as it was.
                    mGridAdapter = new GridViewAdapter2(Rechargehistory.this, R.layout.grid_item_layout2, nList);
                    Animation animation = AnimationUtils.loadAnimation(Rechargehistory.this, R.anim.fade_out);
                    GridLayoutAnimationController animationController = new GridLayoutAnimationController(animation, .2f, .2f);
                    mGridView.setLayoutAnimation(animationController);
                    mGridView.setAdapter(mGridAdapter);
                }
                // Returning false leaves the SearchView's default handling of the text change in
                // place.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * dropped. The source stream is closed afterwards.
     */
    String streamToString(InputStream in) throws IOException {
        BufferedReader in2 = new BufferedReader(new InputStreamReader(in));
        String newLine = "";
        String result = "";
        while ((newLine = in2.readLine()) != null) {
            result += newLine;
        }
        if (in != null) {
            in.close();
        }
        return result;
    }

    /**
     * Appends one GridItem2 per Recharge element to mGridData, so getsearch must create that list
     * first. It returns "found" when at least one element exists, and "notfound" for an empty list
     * or any parse failure. Rows added before a failure remain in mGridData.
     */
    private String parseResult(String response) {
        try {
            System.out.println(response);

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                Document doc = db.parse(new InputSource(inputStream));
                doc.getDocumentElement().normalize();
                NodeList nlist = doc.getElementsByTagName("Recharge");
                if(nlist.getLength()>0)
                {
                    for(int i=0;i<nlist.getLength();i++)
                    {
                        Node n = nlist.item(i);
                        if (n.getNodeType() == Node.ELEMENT_NODE) {
                            Element e = (Element) n;

                            GridItem2 item = new GridItem2();

                            String logo = getValue("Logo", e);
                            String service = getValue("Service", e);
                            String id = getValue("Id", e);
                            String operator = getValue("Operator", e);
                            String number = getValue("Number", e);
                            String cost = getValue("Cost", e);
                            String amount = getValue("Amount", e);
                            String balance = getValue("ClosingBal", e);
                            String status = getValue("Status", e);
                            String commamt = getValue("CommAmt", e);
                            // The User value is discarded, but the tag must still be present,
                            // because getValue throws when it is missing and the whole reply then
                            // counts as "notfound".
                            getValue("User", e);
                            String date = getValue("Date", e);
                            String operatorid = getValue("OperatorRef", e);
                            String dispute = getValue("Dispute", e);

                            item.setServicetype(service);
                            item.setDispute(dispute);
                            item.setImage(logo);
                            item.setRechargeid(id);
                            item.setOpname(operator);
                            item.setNumber(number);
                            item.setCost(cost);
                            item.setCommamt(commamt);
                            item.setAmount(amount);
                            item.setBalance(balance);
                            item.setStatus(status);
                            item.setRechargedate(date);
                            item.setOperatorid(operatorid);

                            mGridData.add(item);
                        }
                    }
                    return "found";
                }
                else {
                    return "notfound";
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return "notfound";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "notfound";
        }
    }

    /**
     * Returns the text of the first child node of the first descendant with this tag, or "" when
     * that element is empty. A missing tag leaves item(0) null, and the chained call throws.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodes.item(0) != null ? nodes.item(0).getNodeValue() : "";
    }

    /**
     * The Up arrow enabled in onCreate simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id)
        {
            case android.R.id.home:
                finish();return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
