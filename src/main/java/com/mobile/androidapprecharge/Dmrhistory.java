/*
 * Shows the user's DMR transaction history between two dates in a grid and lets the user narrow
 * the rows with a text filter. onCreate fills the from and to fields with today's date and wires
 * date pickers that rewrite fromstring and tostring. It runs getsearch once at start and again on
 * each Search press. getsearch builds a getdmr.aspx query from the stored credentials and both
 * date strings, resets mGridData and the adapter, and starts a WebService request; parseResult
 * turns the response into GridItem10 rows. The options-menu SearchView then filters those rows by
 * substring and swaps in an adapter over the matches.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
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

public class Dmrhistory extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private GridView mGridView;
    private ProgressBar mProgressBar;
    private GridViewAdapter10 mGridAdapter;
    /**
     * Rows parsed from the latest response. getsearch replaces it with a fresh list on each run
     * and parseResult appends to it. The menu filter reads it as the full, unfiltered set.
     */
    private ArrayList<GridItem10> mGridData;
    SharedPreferences SharedPrefs;
    Intent intent;
    EditText etFrom, etTo;
    ImageButton imgFrom, imgTo;
    /**
     * Dates in zero-padded day-month-year form, sent as the from and to query parameters. They are
     * set to today in onCreate and rewritten by the pickers, and they are read only when getsearch
     * builds its URL.
     */
    Button bttnSearch;String fromstring = "", tostring = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmrhistory);

        // Runs the custom animation pair in place of the default activity transition.
        this.overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("DMR History");
        // Same preference file that getsearch reads the Username and Password entries from.
        SharedPrefs = this.getSharedPreferences("MyPrefs", MODE_PRIVATE);
        final ActionBar actionBar = getSupportActionBar();
        // Show the Up button in the action bar.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        etFrom = findViewById(R.id.etFrom);
        etTo = findViewById(R.id.etTo);
        imgFrom = findViewById(R.id.imgFrom);
        imgTo = findViewById(R.id.imgTo);
        bttnSearch = findViewById(R.id.bttnSearch);
        // Separate calendars hold the from and to dates, so reopening a picker starts at the last
        // date chosen for that field, not the other one.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();
        // Listener for the from field: stores the picked date in myCalendar and writes a
        // zero-padded string. monthOfYear is zero-based, so day 5 with monthOfYear 2 yields
        // "05-03-" followed by the year.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String month = "" + (monthOfYear+1);if(month.length()==1)month = "0"+ (monthOfYear+1);
                String day = "" + dayOfMonth;if(day.length()==1)day = "0"+ dayOfMonth;
                etFrom.setText(day+"-"+month+"-"+year);
                fromstring = day+"-"+month+"-"+year;

            }

        };

        // Fills both fields with today's date, padded the same way as the listeners, so the first
        // getsearch call queries a single-day range. Day 9 becomes "09", while day 10 stays "10".
        fromstring = (myCalendar.get(Calendar.DATE) <= 9 ? "0" : "")
                + myCalendar.get(Calendar.DATE) + "-"
                + (((myCalendar.get(Calendar.MONTH) + 1) <= 9 ?"0" : "") + (myCalendar.get(Calendar.MONTH) + 1))  + "-"
                + myCalendar.get(Calendar.YEAR);
        etFrom.setText(fromstring);
        tostring = (myCalendar2.get(Calendar.DATE) <= 9 ?"0" : "")
                + myCalendar2.get(Calendar.DATE) + "-"
                + (((myCalendar2.get(Calendar.MONTH) + 1) <= 9 ? "0" : "") + (myCalendar2.get(Calendar.MONTH) + 1))  + "-"
                + myCalendar2.get(Calendar.YEAR);
        etTo.setText(tostring);
        // Mirror of date for the to field; it writes myCalendar2, etTo and tostring.
        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String month = "" + (monthOfYear+1);if(month.length()==1)month = "0"+ (monthOfYear+1);
                String day = "" + dayOfMonth;if(day.length()==1)day = "0"+ dayOfMonth;
                etTo.setText(day+"-"+month+"-"+year);
                tostring = day+"-"+month+"-"+year;

            }

        };
        // Tapping the text field, or the icon beside it, opens the same picker preset to the date
        // held in the matching calendar.
        etFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog mDatePicker=new DatePickerDialog(Dmrhistory.this, R.style.DialogTheme, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                mDatePicker.show();
            }
        });
        etTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog mDatePicker=new DatePickerDialog(Dmrhistory.this, R.style.DialogTheme, date2, myCalendar2.get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH));

                mDatePicker.show();
            }
        });
        imgFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog mDatePicker=new DatePickerDialog(Dmrhistory.this, R.style.DialogTheme, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));


                mDatePicker.show();
            }
        });
        imgTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog mDatePicker=new DatePickerDialog(Dmrhistory.this, R.style.DialogTheme, date2, myCalendar2.get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH));


                mDatePicker.show();
            }
        });

        // Initial load runs before any Search press, using the dates filled in above.
        getsearch();

        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-queries with whatever fromstring and tostring hold now; picking a date alone
                // does not reload the grid.
                getsearch();
            }
        });

    }


    /**
     * Builds the query, resets the grid to an empty list and starts the request; the listener
     * fills the grid once the response arrives. Any exception thrown while setting this up is
     * printed, and the method returns.
     */
    private void getsearch() {
        try {
            String un = SharedPrefs.getString("Username", null);
            String ps = SharedPrefs.getString("Password", null);
            String username = URLEncoder.encode(un, "UTF-8");
            String password = URLEncoder.encode(ps, "UTF-8");

            // Only the credentials pass through URL encoding; the date strings are appended as
            // they stand.
            String getProfile = clsVariables.Url + "getdmr.aspx?UserName=" + username + "&Password=" + password
                    + "&from="+fromstring+"&to="+tostring;
            // Prints only the endpoint, without the query string.
            System.out.println("OUTput:........." + clsVariables.Url + "getdmr.aspx");


            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

            //Initialize with empty data
            mGridData = new ArrayList<>();
            mGridAdapter = new GridViewAdapter10(this, R.layout.dmrhistory_layout, mGridData);
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Staggers the fade across cells with a delay of 0.2 per column and per row.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .2f, .2f);
            mGridView.setLayoutAnimation(controller);
            mGridView.setAdapter(mGridAdapter);

            // The response string arrives in onTaskDone, which hands it to parseResult.
            WebService ws = new WebService(Dmrhistory.this, getProfile, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String result) {

                    Integer status = 0;
                    // parseResult fills mGridData as a side effect and returns "found" only when
                    // at least one Recharge element is present and parsing finishes without an
                    // exception. Any other outcome sets status 1 and shows the "No data found"
                    // toast.
                    if (parseResult(result).equals("found")) {
                        status = 0;
                    } else {
                        status = 1;
                    }
                    if (status == 0) {
                        // Passes the filled list to the adapter so the grid redraws with the new
                        // rows.
                        mGridAdapter.setGridData(mGridData);

                    } else if (status == 1) {
                        Toast.makeText(Dmrhistory.this, "No data found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Dmrhistory.this, result, Toast.LENGTH_SHORT).show();
                    }
                    // Hidden after either of the two outcomes above.
                    mProgressBar.setVisibility(View.GONE);

                }

                @Override
                public void onError() {
                }
            });
            ws.execute();
            // Shown once the request has started, so it stays visible while the request is
            // pending.
            mProgressBar.setVisibility(View.VISIBLE);
            /**
             * Called when a gridView item is clicked, opens the recharge screen for the "rechargetype" extra, where one is given
             */
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (intent == null) return;   // no screen gives this one "rechargetype": its rows open no recharge screen
                    //Get item at position
                    GridItem item = (GridItem) parent.getItemAtPosition(position);

                    // The rechargetype extra picks the target screen; each branch passes the
                    // clicked item's title, image and opcode.
                    if (intent.getStringExtra("rechargetype").equals("Mobile")) {
                        Intent intent = new Intent(Dmrhistory.this, Prepaid.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("image", item.getImage());
                        intent.putExtra("opcode", item.getOpcode());
                        startActivity(intent);
                    } else if (intent.getStringExtra("rechargetype").equals("DTH")) {
                        Intent intent = new Intent(Dmrhistory.this, DTH.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("image", item.getImage());
                        intent.putExtra("opcode", item.getOpcode());
                        startActivity(intent);
                    } else if (intent.getStringExtra("rechargetype").equals("Postpaid")) {
                        Intent intent = new Intent(Dmrhistory.this, Postpaid.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("image", item.getImage());
                        intent.putExtra("opcode", item.getOpcode());
                        startActivity(intent);
                    }

                }
            });
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Inflates the search menu, restyles the SearchView's button and installs a filter that
     * rebuilds the grid on every change to the query text.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menuSearch);

        SearchView searchView = (SearchView) searchItem.getActionView();
        // Looks up the platform search button by its resource name so its icon can be replaced
        // with the filter drawable and tinted white.
        int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView v = (ImageView) searchView.findViewById(searchImgId);
        v.setImageResource(R.drawable.ic_filter);
        v.setColorFilter(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                                              @Override
                                              public boolean onQueryTextChange(String s) {
                                                  System.out.println("output:......." + s);
                                                  // A new list is built each time, so mGridData stays
                                                  // the unfiltered source for later queries.
                                                  ArrayList<GridItem10> gridItems = new ArrayList<>();
                                                  for (int i = 0; i < mGridData.size(); i++) {
                                                      System.out.println("output:......." + s);
                                                      System.out.println("output:....." + mGridData.get(i).getStatus());
                                                      if (mGridData.get(i).getBank().contains(s) || mGridData.get(i).getIFSC().contains(s)
                                                              || mGridData.get(i).getTranstype().contains(s)
                                                              || mGridData.get(i).getRechargeid().contains(s)
                                                              || mGridData.get(i).getAccountname().contains(s)
                                                              || mGridData.get(i).getAccountno().contains(s)
                                                              || mGridData.get(i).getTotalamt().contains(s)
                                                              || mGridData.get(i).getCommamt().contains(s)
                                                              || mGridData.get(i).getAmount().contains(s)
                                                              || mGridData.get(i).getBalance().contains(s)
                                                              || mGridData.get(i).getStatus().contains(s)
                                                              || mGridData.get(i).getRechargedate().contains(s)
                                                              || mGridData.get(i).getOperatorid().contains(s)
                                                     ) {
                                                          gridItems.add(mGridData.get(i));
                                                      }
                                                      // Points mGridAdapter and the grid at a new adapter
                                                      // over gridItems; mGridData itself is left
                                                      // unchanged.
                                                      mGridAdapter = new GridViewAdapter10(Dmrhistory.this, R.layout.dmrhistory_layout, gridItems);
                                                      Animation anim = AnimationUtils.loadAnimation(Dmrhistory.this, R.anim.fade_out);
                                                      GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .2f, .2f);
                                                      mGridView.setLayoutAnimation(controller);
                                                      mGridView.setAdapter(mGridAdapter);
                                                  }
                                                  // Returning false leaves the SearchView's default
                                                  // handling in place.
                                                  return false;
                                              }

                                              @Override
                                              public boolean onQueryTextSubmit(String s) {
                                                  return false;
                                              }
                                          }

        );

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads every line and joins them with no separator, so line breaks are dropped: lines "a" and
     * "b" give "ab". The stream is closed after the last line is read.
     */
    String streamToString(final InputStream stream) throws IOException {
        final BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = br.readLine()) != null) {
            result += line;
        }
        if (stream != null) {
            stream.close();
        }
        return result;
    }

    /**
     * Parses the response as XML and appends one GridItem10 per Recharge element to mGridData. It
     * returns "found" when at least one such element exists. A parse failure, or an exception from
     * getValue, returns "notfound", but rows added before the failure stay in mGridData.
     */
    private String parseResult(String result) {
        try {
            System.out.println("OUTPUT:......" + result);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes encodes with the platform default charset before the parser reads the
            // bytes.
            InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = db.parse(is);
            // normalize merges adjacent text nodes, so getValue's first-child read sees a tag's
            // whole text rather than a fragment.
            doc.getDocumentElement().normalize();

            // Matches Recharge elements at any depth in the document.
            NodeList nodeList = doc.getElementsByTagName("Recharge");

            if (nodeList.getLength() > 0) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element fstElmnt = (Element) node;
                        // Each child tag maps to one setter. Tag names must match the response's
                        // element names exactly, including case.
                        GridItem10 item = new GridItem10();

                        String ifsc = getValue("IFSC", fstElmnt);
                        String bank = getValue("Bank", fstElmnt);
                        String id = getValue("Id", fstElmnt);
                        String name = getValue("AccountName", fstElmnt);
                        String Account = getValue("AccountNo", fstElmnt);
                        String totalamount = getValue("TotalAmount", fstElmnt);

                        String amount = getValue("Amount", fstElmnt);
                        String ClosingBal = getValue("ClosingBal", fstElmnt);
                        String status = getValue("Status", fstElmnt);

                        String commamt = getValue("CommAmt", fstElmnt);
                        String transtype = getValue("TransType", fstElmnt);
                        String date = getValue("Date", fstElmnt);
                        String optref = getValue("OperatorRef", fstElmnt);


                        item.setBank(bank);
                        item.setIFSC(ifsc);
                        item.setTranstype(transtype);
                        item.setRechargeid(id);
                        item.setAccountname(name);
                        item.setAccountno(Account);
                        item.setTotalamt(totalamount);

                        item.setCommamt(commamt);
                        item.setAmount(amount);
                        item.setBalance(ClosingBal);
                        item.setStatus(status);
                        item.setRechargedate(date);
                        item.setOperatorid(optref);

                        // Added as it is built, so items parsed before a later exception remain in
                        // the list.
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
    }

    /**
     * Returns the text of the first child node of the first descendant element named tag, or ""
     * when that element has no children. If no such element exists, item(0) returns null and the
     * next call throws, which parseResult's catch turns into "notfound".
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        else return "";
    }

    /**
     * The Up button finishes this screen; other items fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

}
