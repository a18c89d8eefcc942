/*
 * Shows an account statement for a chosen date range. Two date fields start at today, and tapping
 * either one opens a date picker that updates both the field and the matching fromstring or
 * tostring. getsearch sends the saved username and password, plus that range, to the acstmt.aspx
 * endpoint. parseResult reads the XML reply into a username, a mobile number and fourteen amount
 * strings, and the callback then renders these as HTML into two sets of eight tiles. A non-Success
 * status or a parse failure is shown in a one-button custom dialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Keeps the dd-MM-yyyy range in fromstring and tostring, and the parsed amounts in string fields
 * that parseResult writes and the getsearch callback reads.
 */
public class Acstmt extends AppCompatActivity {

    private static final String TAG = Rechargehistory.class.getSimpleName();



    /**
     * Assigned in getsearch, made visible after the request is started, and hidden again in
     * onTaskDone.
     */
    private ProgressBar mProgressBar;
    EditText etFrom,etTo;

    /**
     * The first set of eight tiles uses purple amounts. The set suffixed 2 shows the matching
     * values from the reply's "2" tags in dark blue.
     */
    TextView tvUsername,bttnOpBal,bttnCloBal,bttnAddBal,bttnBalTransfer,bttnTotalRecharge,bttnOldRecharge,bttnCommission,
            bttnSurcharge,bttnOpBal2,bttnCloBal2,bttnAddBal2,bttnBalTransfer2,bttnTotalRecharge2,bttnOldRecharge2,bttnCommission2,
            bttnSurcharge2;

    /**
     * Every value starts empty, so a tile shows only the rupee sign until a Success reply fills
     * it. fromstring and tostring always hold dd-MM-yyyy text.
     */
    String fromstring = "", tostring = "", username = "", mobile = "", addbal = "", baltransfer = "", success = "",
            surcharge = "", comm = "", opBal = "", cloBal = "", addbal2 = "", baltransfer2 = "", success2 = "", surcharge2 = "",
            comm2 = "", opBal2 = "", cloBal2 = "";


    /**
     * Supplies Username and Password for each request. It opens the private "MyPrefs" file.
     */
    SharedPreferences SharedPrefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acstmt);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Reports");

        SharedPrefs  = getSharedPreferences("MyPrefs",
                MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        etFrom=(EditText)findViewById(R.id.etFrom);
        etTo=(EditText)findViewById(R.id.etTo);
        tvUsername=(TextView)findViewById(R.id.tvUsername);

        bttnOpBal=(TextView)findViewById(R.id.bttnOpBal);
        bttnCloBal=(TextView)findViewById(R.id.bttnCloBal);
        bttnAddBal=(TextView)findViewById(R.id.bttnAddBal);
        bttnBalTransfer=(TextView)findViewById(R.id.bttnBalTransfer);
        bttnTotalRecharge=(TextView)findViewById(R.id.bttnTotalRecharge);
        bttnOldRecharge=(TextView)findViewById(R.id.bttnOldRecharge);
        bttnCommission=(TextView)findViewById(R.id.bttnCommission);
        bttnSurcharge=(TextView)findViewById(R.id.bttnSurcharge);

        bttnOpBal2=(TextView)findViewById(R.id.bttnOpBal2);
        bttnCloBal2=(TextView)findViewById(R.id.bttnCloBal2);
        bttnAddBal2=(TextView)findViewById(R.id.bttnAddBal2);
        bttnBalTransfer2=(TextView)findViewById(R.id.bttnBalTransfer2);
        bttnTotalRecharge2=(TextView)findViewById(R.id.bttnTotalRecharge2);
        bttnOldRecharge2=(TextView)findViewById(R.id.bttnOldRecharge2);
        bttnCommission2=(TextView)findViewById(R.id.bttnCommission2);
        bttnSurcharge2=(TextView)findViewById(R.id.bttnSurcharge2);



        // Both calendars start at the current date. The first backs the From field and its picker;
        // the second backs the To field and its picker.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // monthOfYear is zero-based, so it is incremented and then padded to two digits.
                // For example, dayOfMonth 5 and monthOfYear 2 give "05-03-" followed by the year.
                int mon=monthOfYear+1;
                String month = mon+"";
                if(month.length() == 1){
                    month = "0"+mon;
                }
                String day = dayOfMonth+"";
                if(day.length() == 1){
                    day = "0"+dayOfMonth;
                }
                etFrom.setText(new StringBuilder().append(day)
                        .append("-").append(month).append("-").append(year));
                // getsearch reads fromstring, not the EditText, so it must be updated together
                // with the field text.
                fromstring = day+"-"+month+"-"+year;
            }
        };

        // Builds today's date in the same dd-MM-yyyy form, deciding padding from the string
        // length. A month value of 9 becomes "09", while 10 stays "10".
        String mon = "";
        int mm = 0;
        mm = myCalendar.get(Calendar.MONTH)+1;
        mon = mm+"";
        String dd1 = ""+myCalendar.get(Calendar.DATE);
        String mon2 = "";
        int mm2 = 0;
        mm2 = myCalendar2.get(Calendar.MONTH)+1;
        mon2 = mm2+"";
        String dd2 = ""+myCalendar2.get(Calendar.DATE);
        fromstring  = ((dd1.length() == 1) ? "0"+myCalendar.get(Calendar.DATE) : myCalendar.get(Calendar.DATE))
                +"-"+((mon.length() == 1) ? "0"+(myCalendar.get(Calendar.MONTH)+1) : (myCalendar.get(Calendar.MONTH)+1))
                +"-"+(myCalendar.get(Calendar.YEAR));

        tostring= ((dd2.length() == 1) ? "0"+myCalendar2.get(Calendar.DATE) : myCalendar2.get(Calendar.DATE))
                +"-"+((mon2.length() == 1) ? "0"+(myCalendar2.get(Calendar.MONTH)+1) : (myCalendar2.get(Calendar.MONTH)+1))
                +"-"+ myCalendar2.get(Calendar.YEAR);

        // Both fields show today, so the first request covers a single day.
        etFrom.setText(fromstring);
        etTo.setText(tostring);

        DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                int mon=monthOfYear+1;
                String month = mon+"";
                if(month.length() == 1){
                    month = "0"+mon;
                }
                String day = dayOfMonth+"";
                if(day.length() == 1){
                    day = "0"+dayOfMonth;
                }
                etTo.setText(new StringBuilder().append(day)
                        .append("-").append(month).append("-").append(year));
                // Keeps tostring in step with the To field, because getsearch reads only the
                // string.
                tostring = day+"-"+month+"-"+year;
            }
        };

        etFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the last chosen From date, because onDateSet writes the
                // selection back into myCalendar.
                new DatePickerDialog(Acstmt.this, R.style.DialogTheme, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        etTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Acstmt.this, R.style.DialogTheme, date2, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Loads the statement immediately for today's range.
        getsearch();
    }


    /**
     * mybutton runs the search again with whatever range is currently held. The home/up arrow
     * closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mybutton:
                getsearch();
                return true;


            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // acreportmenu supplies the mybutton item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.acreportmenu, menu);
        return true;
    }
    private void getsearch() {
        try {
            // Username and password are URL-encoded, but the dates are appended as they are since
            // they contain only digits and dashes. If either preference is absent, encode receives
            // null and throws; the catch below prints the error and no request is made.
            String url = clsVariables.Url + "acstmt.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&from=" + fromstring + "&to=" + tostring;
            // the password is masked before the URL is printed
            System.out.println("OUTPUT:.........."+url.replaceAll("Password=[^&]*", "Password=****"));

            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            // The callback parses the reply first, because every tile reads fields that
            // parseResult sets.
            WebService webService = new WebService(Acstmt.this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    Integer result = 0;
                    // On a non-Success status or a parse error, the fields keep their earlier
                    // values. The tiles then redraw the previous amounts, or empty ones, while the
                    // dialog shows the message.
                    parseResult(responseData);
                    result = 1;
                    if(result == 1)
                    {
                        tvUsername.setText(username+" ("+mobile+")");
                        bttnOpBal.setText(Html.fromHtml("<b>Opening Balance</b>"+"<br/><br/>"+"<font color='purple'><big>₹ "+opBal+"</big></font>"));
                        bttnCloBal.setText(Html.fromHtml("<b>Closing Balance</b>"+"<br/><br/>"+"<font color='purple'><big>₹ "+cloBal+"</big></font>"));
                        bttnAddBal.setText(Html.fromHtml("<b>Add Balance</b>"+"<br/><br/>"+"<font color='purple'><big>₹ "+addbal+"</big></font>"));
                        bttnBalTransfer.setText(Html.fromHtml("<b>Balance Transfer</b>"+"<br/><br/>"+"<font color='purple'><big>₹ "+baltransfer+"</big></font>"));
                        bttnTotalRecharge.setText(Html.fromHtml("<b>Total Recharge</b>"+"<br/><br/>"+"<font color='purple'><big>₹ "+success+"</big></font>"));
                        // This tile always shows the literal 0.0 rather than a value from the
                        // reply.
                        bttnOldRecharge.setText(Html.fromHtml("<b>Add Old Refund</b>"+"<br/><br/>"+"<font color='purple'><big>₹ "+0.0+"</big></font>"));
                        bttnCommission.setText(Html.fromHtml("<b>Commission</b>"+"<br/><br/>"+"<font color='purple'><big>₹ "+comm+"</big></font>"));
                        bttnSurcharge.setText(Html.fromHtml("<b>Surcharge</b>"+"<br/><br/>"+"<font color='purple'><big>₹ "+surcharge+"</big></font>"));

                        bttnOpBal2.setText(Html.fromHtml("<b>Opening Balance</b>"+"<br/><br/>"+"<font color='#0F2B70'><big>₹ "+opBal2+"</big></font>"));
                        bttnCloBal2.setText(Html.fromHtml("<b>Closing Balance</b>"+"<br/><br/>"+"<font color='#0F2B70'><big>₹ "+cloBal2+"</big></font>"));
                        bttnAddBal2.setText(Html.fromHtml("<b>Add Balance</b>"+"<br/><br/>"+"<font color='#0F2B70'><big>₹ "+addbal2+"</big></font>"));
                        bttnBalTransfer2.setText(Html.fromHtml("<b>Balance Transfer</b>"+"<br/><br/>"+"<font color='#0F2B70'><big>₹ "+baltransfer2+"</big></font>"));
                        bttnTotalRecharge2.setText(Html.fromHtml("<b>Total Recharge</b>"+"<br/><br/>"+"<font color='#0F2B70'><big>₹ "+success2+"</big></font>"));
                        bttnOldRecharge2.setText(Html.fromHtml("<b>Add Old Refund</b>"+"<br/><br/>"+"<font color='#0F2B70'><big>₹ "+ 0.0 +"</big></font>"));
                        bttnCommission2.setText(Html.fromHtml("<b>Commission</b>"+"<br/><br/>"+"<font color='#0F2B70'><big>₹ "+comm2+"</big></font>"));
                        bttnSurcharge2.setText(Html.fromHtml("<b>Surcharge</b>"+"<br/><br/>"+"<font color='#0F2B70'><big>₹ "+surcharge2+"</big></font>"));
                    }
                    else
                    {
                        Toast.makeText(Acstmt.this, responseData, Toast.LENGTH_SHORT).show();
                    }
                    // The progress bar is hidden only after the tiles have been rewritten.
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {

                }
            });
            webService.execute();

            // The bar becomes visible after execute() returns; onTaskDone hides it.
            mProgressBar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the lines with no separator, so line breaks are dropped. The stream is closed after it
     * has been fully read.
     */
    String streamToString(InputStream stream) throws IOException {
        // Transform a stream to a string.
        String text = "";

        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        String line;
        while ((line = r.readLine()) != null) {
            text = text + line;
        }
        if (stream != null) {
            stream.close();
        }
        return text;
    }

    /**
     * Reads the first <data> element of the reply. Status "Success" copies all sixteen values into
     * fields; any other status shows the reply's message in a dialog.
     */
    private void parseResult(String result) {
        try {
            System.out.println("sfggggggggggOutput:.................."+ result);
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();
                // getBytes uses the platform default charset to turn the reply back into bytes for
                // the XML parser.
                is.setByteStream(new ByteArrayInputStream(result.getBytes()));
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();
                NodeList nl = doc.getElementsByTagName("data");
                // When there is no <data> element, no field changes and no dialog appears.
                if (nl.getLength() > 0) {
                    Element e = (Element) nl.item(0);

                    String status = getValue("status", e);
                    String message=getValue("message", e);

                    if (status.equals("Success")) {
                        username = getValue("username", e);
                        mobile=getValue("mobile",e);
                        addbal=getValue("addbal",e);
                        baltransfer=getValue("baltransfer",e);
                        success=getValue("success",e);
                        surcharge=getValue("surcharge",e);
                        comm=getValue("comm",e);
                        opBal=getValue("opBal",e);
                        cloBal=getValue("cloBal",e);

                        addbal2=getValue("addbal2",e);
                        baltransfer2=getValue("baltransfer2",e);
                        success2=getValue("success2",e);
                        surcharge2=getValue("surcharge2",e);
                        comm2=getValue("comm2",e);
                        opBal2=getValue("opBal2",e);
                        cloBal2=getValue("cloBal2",e);

                    } else {
                        showCustomDialog(message);
                    }
                }
            } catch (Exception e) {
                // Any parse failure is shown as the exception message. This includes a missing
                // tag, which makes getValue throw.
                showCustomDialog(e.getMessage());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Inflates my_dialog with the content view as parent only for layout parameters (attachToRoot
     * false), puts the text into tvDialogText, and lets the OK button dismiss the dialog.
     */
    private void showCustomDialog(String dialogText)
    {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created

        View dialogView = LayoutInflater.from(Acstmt.this).inflate(R.layout.my_dialog, viewGroup, false);


        //Now we need an AlertDialog.Builder object

        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(dialogText);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(Acstmt.this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);


        //finally creating the alert dialog and displaying it

        final AlertDialog alertDialog = builder.create();

        alertDialog.show();
        // The listener captures alertDialog, which is why that variable is final; attaching it
        // after show() still takes effect on tap.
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
     * Returns the value of the first child node of the first element named tag, or "" when that
     * element has no children. If the tag is absent, item(0) returns null and getChildNodes throws
     * a NullPointerException, which the caller's catch handles.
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
}
