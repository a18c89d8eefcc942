/*
 * Shows an account statement as a table for a chosen date range and an optional user filter. On
 * creation it fills both date fields with today's date as dd-MM-yyyy and wires date pickers that
 * update fromstring and tostring. It then starts two web requests: getsearch2 loads the user list
 * into the spinner, and getsearch loads statement rows; the Search button runs getsearch again
 * with the current dates and UserId. Responses are XML, and each Recharge element becomes one
 * spinner entry or one table row. Row columns live in seven parallel arrays that parseResult
 * replaces and the table builder reads.
 */
package com.mobile.androidapprecharge;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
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

public class AccountReport extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = Rechargehistory.class.getSimpleName();
    ImageView imgErrow;
    Spinner spUsers;
    ImageButton imgTo, imgFrom;
    EditText etFrom, etTo;
    Intent intent;
    private ArrayList<GridItem7> mGridData;
    private ProgressBar mProgressBar;
    SharedPreferences SharedPrefs;
    /**
     * Dates in dd-MM-yyyy form, sent as the from and to query values; set to today at start and
     * changed by the date pickers.
     */
    String fromstring = "", tostring = "";
    Button bttnSearch;
    /**
     * Parallel statement columns, one entry per Recharge element and all the same length after
     * parseResult. The single "1" starting values are never drawn, because rows are only built
     * after a parse returns found.
     */
    String[]
            id = {"1"},
            credit = {"1"},
            debit = {"1"},
            balance = {"1"},
            type = {"1"},
            user = {"1"},
            date = {"1"};
    /**
     * Filter sent as rtype: the literal string "null" when the spinner's first entry is chosen,
     * otherwise the Id of the chosen user.
     */
    String UserId = "null";
    /**
     * Labels for the spinner and the user items they come from; parseResult2 fills both in the
     * same order, so a spinner position indexes griditem directly.
     */
    ArrayList<String> worldlist;
    ArrayList<GridItem> griditem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_report);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Account Report");

        // Both request methods read Username and Password from these preferences, so they must be
        // stored before this screen opens.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        spUsers = (Spinner) findViewById(R.id.spUsers);
        etFrom = (EditText) findViewById(R.id.etFrom);
        etTo = (EditText) findViewById(R.id.etTo);
        imgErrow = (ImageView) findViewById(R.id.imgErrow);
        imgFrom = (ImageButton) findViewById(R.id.imgFrom);
        imgTo = (ImageButton) findViewById(R.id.imgTo);
        bttnSearch = (Button) findViewById(R.id.bttnSearch);

        // Separate calendars hold the from and to dates, so each picker reopens on its own last
        // choice; both start on the current day, so the first report covers only today.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();

        // Stores the picked from date in the calendar and the field. The picker's month is
        // zero-based, so monthOfYear 2 with day 5 becomes "05-03-" followed by the year.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String SMonth, SDay;
                SMonth = "" + (monthOfYear + 1);
                if (SMonth.length() == 1) {
                    SMonth = "0" + (monthOfYear + 1);
                }
                SDay = "" + dayOfMonth;
                if (SDay.length() == 1) {
                    SDay = "0" + dayOfMonth;
                }
                etFrom.setText(SDay + "-" + SMonth + "-" + year);
                fromstring = SDay + "-" + SMonth + "-" + year;
            }

        };

        // These string lengths decide the zero padding below: day 7 gives "7" of length 1, so "07"
        // is used, while day 17 is kept as it is.
        final String SMonth = "" + (myCalendar.get(Calendar.MONTH) + 1);
        final String SDay = "" + myCalendar.get(Calendar.DAY_OF_MONTH);
        final String SMonth2 = "" + (myCalendar2.get(Calendar.MONTH) + 1);
        final String SDay2 = "" + myCalendar2.get(Calendar.DAY_OF_MONTH);

        fromstring = ((SDay.length() == 1) ? ("0" + myCalendar.get(Calendar.DAY_OF_MONTH)) : (myCalendar.get(Calendar.DAY_OF_MONTH)))
                + "-"
                + ((SMonth.length() == 1) ? ("0" + (myCalendar.get(Calendar.MONTH) + 1)) : (myCalendar.get(Calendar.MONTH) + 1))
                + "-"
                + myCalendar.get(Calendar.YEAR);
        etFrom.setText(fromstring);

        tostring = ((SDay2.length() == 1) ? ("0" + myCalendar2.get(Calendar.DAY_OF_MONTH)) : (myCalendar2.get(Calendar.DAY_OF_MONTH)))
                + "-"
                + ((SMonth2.length() == 1) ? ("0" + (myCalendar2.get(Calendar.MONTH) + 1)) : (myCalendar2.get(Calendar.MONTH) + 1))
                + "-"
                + myCalendar2.get(Calendar.YEAR);
        etTo.setText(tostring);


        // Same formatting as the from listener, but it updates the to calendar, etTo and tostring.
        final DatePickerDialog.OnDateSetListener dateSt = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String SMonth, SDay;
                SMonth = "" + (monthOfYear + 1);
                if (SMonth.length() == 1) {
                    SMonth = "0" + (monthOfYear + 1);
                }
                SDay = "" + dayOfMonth;
                if (SDay.length() == 1) {
                    SDay = "0" + dayOfMonth;
                }
                etTo.setText(SDay + "-" + SMonth + "-" + year);
                tostring = SDay + "-" + SMonth + "-" + year;
            }
        };

        // The field and its icon open the same picker, seeded from the calendar so the dialog
        // shows the last chosen date.
        etFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AccountReport.this, R.style.DialogTheme, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        etTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AccountReport.this, R.style.DialogTheme, dateSt, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        imgFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AccountReport.this, R.style.DialogTheme, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        imgTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AccountReport.this, R.style.DialogTheme, dateSt, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        // The arrow image only opens the spinner's dropdown.
        imgErrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spUsers.performClick();
            }
        });

        spUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // getsearch reads UserId only when it builds the URL, so a new selection takes
                // effect on the next search.
                if (position == 0) {
                    UserId = "null";
                } else {
                    UserId = griditem.get(position).getOpcode();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Both calls share mProgressBar: each shows it after starting its task and hides it in its
        // own callback.
        getsearch2();

        getsearch();

        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getsearch();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Builds a data cell with uppercased text, a fixed 20dp height from getLayoutParams2, the
     * caller's background colour, and this activity as click listener, whose onClick has no body.
     */
    private TextView getTextView(int id, String title, int color, int typeface, int bgColor) {
        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(title.toUpperCase());
        tv.setTextColor(color);
        tv.setPadding(20, 0, 20, 0);
        tv.setTextSize(14);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setBackgroundColor(bgColor);
        tv.setLayoutParams(getLayoutParams2());
        tv.setOnClickListener(this);
        return tv;
    }

    /**
     * Header variant of getTextView that leaves the background unset.
     */
    private TextView getTextView3(int id, String title, int color, int typeface) {
        TextView tv = new TextView(this);
        tv.setId(id);
        tv.setText(title.toUpperCase());
        tv.setTextColor(color);
        tv.setPadding(20, 0, 20, 0);
        tv.setTextSize(14);
        tv.setTypeface(Typeface.DEFAULT, typeface);
        tv.setLayoutParams(getLayoutParams2());
        tv.setOnClickListener(this);
        return tv;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Row params filling the table width, with a 2px left and bottom margin that leaves a gap
     * under each row.
     */
    @NonNull
    private TableRow.LayoutParams getLayoutParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.FILL_PARENT);
        params.setMargins(2, 0, 0, 2);
        return params;
    }

    @NonNull
    private TableRow.LayoutParams getLayoutParams2() {
        Resources r = getApplicationContext().getResources();
        // Converts 20dp to pixels and truncates: density 2.0 gives 40.1, cast to 40, and density
        // 1.5 gives 30.1, cast to 30.
        int px = (int) (20 * r.getDisplayMetrics().density + 0.1f);
        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                px);
        params.setMargins(2, 0, 0, 2);
        return params;
    }

    @NonNull
    private TableLayout.LayoutParams getTblLayoutParams() {
        return new TableLayout.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Clears every row before adding the header, so each response replaces the previous report
     * instead of adding to it. The column order here must match the cell order built in getsearch.
     */
    public void addHeaders() {
        TableLayout tl = (TableLayout) findViewById(R.id.table);
        tl.removeAllViews();
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(getLayoutParams());
        tr.addView(getTextView3(0, "ID", Color.WHITE, Typeface.BOLD));
        tr.addView(getTextView3(0, "CREDIT", Color.WHITE, Typeface.BOLD));
        tr.addView(getTextView3(0, "DEBIT", Color.WHITE, Typeface.BOLD));
        tr.addView(getTextView3(0, "BALANCE", Color.WHITE, Typeface.BOLD));
        tr.addView(getTextView3(0, "TYPE", Color.WHITE, Typeface.BOLD));
        tr.addView(getTextView3(0, "USER", Color.WHITE, Typeface.BOLD));
        tr.addView(getTextView3(0, "DATE", Color.WHITE, Typeface.BOLD));
        tl.addView(tr, getTblLayoutParams());
    }

    private void getsearch2() {
        try {

            // Username and password are URL-encoded. If either key is missing, URLEncoder.encode
            // gets null and throws; the catch below only prints it, so no request starts.
            String stringUrl = clsVariables.Url + "getypes.aspx?UserName="
                    + URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8");
            // Credentials are kept out of the log
            System.out.println("Output:......" + clsVariables.Url + "getypes.aspx");
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

            WebService task = new WebService(this, stringUrl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String result) {
                    Integer success = 0;

                    parseResult2(result);
                    success = 1;

                    if (success == 1) {
                        // The spinner lists worldlist in order, so position p maps to
                        // griditem.get(p) in the selection listener.
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AccountReport.this,
                                android.R.layout.simple_spinner_item, worldlist);
                        dataAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                        spUsers.setAdapter(dataAdapter);
                    } else {
                        Toast.makeText(AccountReport.this, result, Toast.LENGTH_SHORT).show();
                    }

                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {

                }
            });
            task.execute();
            mProgressBar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the user list from the response: each Recharge element adds its User text as a
     * label and its Id as the item's opcode. Both lists are replaced before parsing, so an empty
     * or failed response leaves the spinner with an empty adapter.
     */
    private void parseResult2(String result) {

        try {
            System.out.println(result);
            griditem = new ArrayList<GridItem>();
            worldlist = new ArrayList<String>();
            try {


                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                // Parses the whole response as one XML document; normalize merges adjacent text
                // nodes, so getValue sees each value as a single first child.
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("Recharge");

                if (nodeList.getLength() > 0) {

                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {


                            Element element = (Element) node;

                            GridItem item = new GridItem();

                            String user_in = getValue("User", element);
                            String id_in = getValue("Id", element);
                            item.setTitle(user_in);
                            item.setOpcode(id_in);
                            griditem.add(item);
                            worldlist.add(user_in);

                        }
                    }
                } else {
                    // The empty list still reaches the adapter in onTaskDone, so the spinner ends
                    // up with no entries.
                    Toast toast = Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG);
                    toast.show();
                }
            } catch (Exception e) {
                // Reached for non-XML responses, or for a Recharge element without User or Id; the
                // raw response text is then shown as a toast.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the statement for the current fromstring, tostring and UserId, and redraws the
     * table in the callback. The dates hold only digits and hyphens, so they are added without
     * encoding.
     */
    private void getsearch() {
        try {

            String stringUrl = clsVariables.Url + "acreport.aspx?UserName="
                    + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password="
                    + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&from="
                    + fromstring + "&to=" + tostring + "&rtype=" + URLEncoder.encode(UserId, "UTF-8");
            // Credentials are kept out of the log
            System.out.println("Output:......" + clsVariables.Url + "acreport.aspx?from="
                    + fromstring + "&to=" + tostring + "&rtype=" + URLEncoder.encode(UserId, "UTF-8"));
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

            WebService task = new WebService(this, stringUrl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String result) {
                    Integer error = 0;      //Error code: 0=NoError, 1=NoResult

                    // parseResult returns found only when at least one Recharge element was read,
                    // so any other answer is shown as No data found.
                    String activeCase = parseResult(result);
                    System.out.println("parser: " + activeCase);
                    if (activeCase.equals("found")) error = 0;
                    else error = 1;

                    // The header is drawn on every response, so an empty result leaves a table
                    // with only the header row.
                    addHeaders();

                    if (error == 0) {
                        // The row count comes from id, which parseResult sizes together with the
                        // other six arrays, so every column index i below is in range.
                        int rows = id.length;

                        TableLayout tl = (TableLayout) findViewById(R.id.table);

                        TableRow tr = null;


                        /*********** Body *****************/
                        for (int i = 0; i < rows; i++) {

                            tr = new TableRow(AccountReport.this);
                            tr.setLayoutParams(getLayoutParams());

                            // Cell ids are (i + 1) plus the column number times rows, since every
                            // array has length rows. With 3 rows, row 0 gets 1, 4, 7, 10, 13, 16,
                            // 19 and row 2 gets 3, 6, 9 and on, so no two data cells share an id
                            // and none uses the header's 0.
                            tr.addView(getTextView((i + 1), id[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                            tr.addView(getTextView((i + 1) + id.length, credit[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                            tr.addView(getTextView((i + 1) + id.length + credit.length, debit[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                            tr.addView(getTextView((i + 1) + id.length + credit.length + debit.length, balance[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                            tr.addView(getTextView((i + 1) + id.length + credit.length + debit.length + balance.length, type[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                            tr.addView(getTextView((i + 1) + id.length + credit.length + debit.length + balance.length + type.length, user[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                            tr.addView(getTextView((i + 1) + id.length + credit.length + debit.length + balance.length + type.length + user.length, date[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));

                            tl.addView(tr, getTblLayoutParams());

                        }
                    } else if (error == 1) {

                        Toast.makeText(AccountReport.this, "No data found", Toast.LENGTH_SHORT).show();
                    } else {

                        Toast.makeText(AccountReport.this, result, Toast.LENGTH_SHORT).show();
                    }
                    // Hidden whatever the parse returned, after the table or the toast.
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {

                }
            });
            task.execute();
            mProgressBar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the seven column arrays from the Recharge elements and returns found or notfound. The
     * arrays are replaced only when at least one element exists, so a notfound answer keeps the
     * earlier arrays, and getsearch does not draw them. If an element lacks one of the tags,
     * getValue throws partway through: entries not yet read stay null and notfound is returned.
     */
    private String parseResult(String result) {

        try {
            System.out.println(result);
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();

                NodeList nodeList = doc.getElementsByTagName("Recharge");

                if (nodeList.getLength() > 0) {
                    id = new String[nodeList.getLength()];
                    debit = new String[nodeList.getLength()];
                    credit = new String[nodeList.getLength()];
                    balance = new String[nodeList.getLength()];
                    type = new String[nodeList.getLength()];
                    user = new String[nodeList.getLength()];
                    date = new String[nodeList.getLength()];

                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node node = nodeList.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {


                            Element element = (Element) node;

                            /*****************Data from tags into variables***********************/
                            String id_in = getValue("Id", element);
                            String debit_in = getValue("Debit", element);
                            String credit_in = getValue("Credit", element);
                            String balance_in = getValue("Balance", element);
                            String type_in = getValue("TransactionType", element);
                            String user_in = getValue("User", element);
                            String date_in = getValue("Date", element);

                            id[i] = id_in;
                            debit[i] = debit_in;
                            credit[i] = credit_in;
                            balance[i] = balance_in;
                            type[i] = type_in;
                            user[i] = user_in;
                            date[i] = date_in;

                        }
                    }
                    return "found";

                } else {
                    return "notfound";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "notfound";
    }

    private static String getValue(String tag, Element element) {
        // Returns the text of the first descendant named tag, or an empty string when that element
        // has no children, as with an empty Debit tag. If there is no such descendant, item(0) is
        // null and the chained call throws, which the parse methods' catch blocks handle. Only the
        // first child is read, so the value must be plain text, which normalize makes a single
        // node.
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value = "";
        if (node != null) {
            value = nodes.item(0).getNodeValue();
        }
        return value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, finishes this activity.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
