/*
 * Collects an electricity bill payment for one operator, sends it to the recharge server, and
 * shows the server's XML reply in a dialog. The operator code from the launching intent decides
 * which extra fields appear, which are required, and what is added to the request. Network calls
 * run on plain background threads. Each stores its raw reply in responseMobile and then posts a
 * message number to the handler, which hides the progress indicator, parses the XML on the main
 * thread and updates the screen. For two operators, a tap on the picker icon fetches a list of
 * subdivisions or cities, shows it in a searchable dialog, and copies the chosen code into the
 * form.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The screen expects the intent extras "title", "image" and "opcode". opcode must be non-null,
 * because every operator branch calls equals on it.
 */
public class Electricity extends AppCompatActivity {

    TextView tvOperator;
    EditText etMobile,etAmount,etBillingUnit,etProcessingCycle;
    ImageView imgLogo;
    Button bttnRecharge;
    CustomProgress customProgress;
    ProgressDialog progressDialog;
    SharedPreferences SharedPrefs;
    /**
     * Hand-off slot between threads: a worker writes the reply text here just before sending a
     * handler message, and the handler reads it when that message runs. It holds only one reply,
     * so a later request overwrites an earlier one.
     */
    String responseMobile = "";

    /**
     * Belongs to the picker dialog, not the form: tapped rows write their code into it, and the
     * dialog's Ok button copies it to etSubdivisioncode. It is reassigned each time a list dialog
     * is built.
     */
    TextView tvIfsc;
    ImageView imgSubdivisioncode;
    EditText etSubdivisioncode;
    LinearLayout llSubdivision;
    /**
     * Rebuilt from scratch on every list reply, so no entries carry over from an earlier fetch.
     */
    private ArrayList<Product> mProductArrayList;
    private MyAdapter adapter1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);

        // Plays this pair of slide animations for entering the screen instead of the default
        // transition.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Electricity");

        // Username and Password are read from this private store each time a request URL is built.
        SharedPrefs = getSharedPreferences("MyPrefs",MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // title may hold HTML markup; it is rendered through Html.fromHtml both on the form and in
        // the confirmation dialog.
        String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        final String opcode = getIntent().getStringExtra("opcode");

        tvOperator = (TextView)findViewById(R.id.tvOperator);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etAmount = (EditText)findViewById(R.id.etAmount);
        etBillingUnit = (EditText)findViewById(R.id.etBillingUnit);
        etProcessingCycle = (EditText)findViewById(R.id.etProcessingCycle);
        etSubdivisioncode = (EditText)findViewById(R.id.etSubdivisioncode);
        imgSubdivisioncode = (ImageView)findViewById(R.id.imgSubdivisioncode);
        llSubdivision = (LinearLayout)findViewById(R.id.llSubdivision);

        // MSEDC shows two extra text fields. JHAR and TPL share one picker field whose hint names
        // what is picked. Any other code shows only number and amount.
        if (opcode.equals("MSEDC"))
        {
            etBillingUnit.setVisibility(View.VISIBLE);
            etProcessingCycle.setVisibility(View.VISIBLE);
        }
        else if (opcode.equals("JHAR"))
        {
            etSubdivisioncode.setHint("SubDivision Code");
            llSubdivision.setVisibility(View.VISIBLE);
        }
        else if (opcode.equals("TPL"))
        {
            etSubdivisioncode.setHint("City");
            llSubdivision.setVisibility(View.VISIBLE);
        }

        bttnRecharge = (Button)findViewById(R.id.bttnRecharge);
        etMobile.setFocusable(true);
        imgLogo = (ImageView)findViewById(R.id.imgLogo);
        tvOperator.setText(Html.fromHtml(title));
        Picasso.with(this).load(image).into(imgLogo);

        // Validates the form and then asks for confirmation; nothing is sent until Submit is
        // pressed in that dialog.
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order: operator fields first, then number, then amount.
                // The first empty field gets a message and focus, and the click ends there. Fields
                // are tested only for emptiness, not format.
                if (opcode.equals("MSEDC") && etBillingUnit.getText().toString().equals(""))
                {
                    showCustomDialog("Please enter billing unit");
                    etBillingUnit.requestFocus();
                    return;
                }
                if (opcode.equals("MSEDC") && etProcessingCycle.getText().toString().equals(""))
                {
                    showCustomDialog("Please enter procesing cycle");
                    etProcessingCycle.requestFocus();
                    return;
                }

                if (opcode.equals("JHAR") && etSubdivisioncode.getText().toString().equals(""))
                {
                    showCustomDialog("Please select subdivision code");
                    etSubdivisioncode.requestFocus();
                    return;
                }
                if (opcode.equals("TPL") && etSubdivisioncode.getText().toString().equals(""))
                {
                    showCustomDialog("Please select city");
                    etSubdivisioncode.requestFocus();
                    return;
                }

                if (etMobile.getText().toString().equals(""))
                {
                    showCustomDialog("Please enter number");
                    etMobile.requestFocus();
                    return;
                }

                if (etAmount.getText().toString().equals(""))
                {
                    showCustomDialog("Please enter amount");
                    etAmount.requestFocus();
                    return;
                }



             // Every required field is filled at this point, so a confirmation shows the operator,
             // the amount with a rupee sign and the number before anything is sent.
             AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Electricity.this);

            LayoutInflater inflater = getLayoutInflater();
            int layout = R.layout.confirm_recharge;

            View dialogView = inflater.inflate(layout, null);
            ImageView imgLogo = (ImageView) dialogView.findViewById(R.id.imgLogo);
            TextView tvOperator = (TextView) dialogView.findViewById(R.id.tvOperator);
            TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
            TextView tvMobile = (TextView) dialogView.findViewById(R.id.tvMobile);


                tvOperator.setText(Html.fromHtml(title));
                tvAmount.setText("₹ "+etAmount.getText().toString());
                tvMobile.setText(etMobile.getText().toString());
                Picasso.with(Electricity.this).load(image).into(imgLogo);
                etBillingUnit.requestFocus();
                etProcessingCycle.requestFocus();

            // Back and outside touches do not close the dialog, so it closes only through its
            // Cancel or Submit views.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(dialogView);

            TextView bttnCancel = (TextView) dialogView.findViewById(R.id.bttnCancel);
            TextView bttnSubmit = (TextView) dialogView.findViewById(R.id.bttnSubmit);

            final AlertDialog dialog=dialogBuilder.create();

            bttnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes the confirmation and shows the progress indicator. The request then
                    // leaves the main thread, because a network call there would block the UI.
                    dialog.cancel();
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(Electricity.this, getString(R.string.title_pleasewait), false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The extra fields depend on the operator. For example, JHAR with
                                // code "A B" appends "&field1=A+B", since URLEncoder turns spaces
                                // into plus signs. MSEDC appends field1 and field2, and other
                                // codes append nothing.
                                String appendParameters = "";

                                if (opcode.equals("MSEDC"))
                                    appendParameters = "&field1="+URLEncoder.encode(etBillingUnit.getText().toString(),"UTF-8")+"&field2="+URLEncoder.encode(etProcessingCycle.getText().toString(),"UTF-8");
                                else if (opcode.equals("JHAR") || opcode.equals("TPL"))
                                    appendParameters = "&field1="+URLEncoder.encode(etSubdivisioncode.getText().toString(),"UTF-8");


                                // Each value is URL-encoded as UTF-8, while circlecode,
                                // rechargeType and dob are fixed. The reply comes back through
                                // mobile_recharge2 as handler message 1.
                                mobile_recharge2(clsVariables.Url+"MobRecharge.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8")+"&circlecode=12&operatorcode="+URLEncoder.encode(opcode,"UTF-8")+"&number="+URLEncoder.encode(etMobile.getText().toString(),"UTF-8")+"&amount="+URLEncoder.encode(etAmount.getText().toString(),"UTF-8")+"&rechargeType=Electricity&dob=na"+appendParameters);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            });

            // Cancel only dismisses the confirmation; the form keeps its values.
            bttnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            }
        });


        // Picker icon: fetches the list for the current operator on a background thread, and
        // mobile_recharge3 answers with handler message 2.
        imgSubdivisioncode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(Electricity.this, getString(R.string.title_pleasewait), false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only JHAR and TPL choose an endpoint. Both replies are parsed by
                                // the same handler case using the same tags.
                                if (opcode.equals("JHAR"))
                                {
                                    mobile_recharge3(clsVariables.Url+"getsubdivision.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8"));
                                }
                                else if (opcode.equals("TPL"))
                                {
                                    mobile_recharge3(clsVariables.Url+"getcity.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                catch (Exception e){e.printStackTrace();}
            }
        });

    }

    /**
     * Runs on the caller's worker thread. onTaskDone receives the output string, stores it and
     * posts message 1. If constructing or executing the WebService throws, the exception message
     * is stored and message 1 is posted as well; that text is not XML, so case 1's catch shows the
     * parser's error.
     */
    private void mobile_recharge2(String url) {

        try {
            WebService webService = new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String output) {
                    responseMobile = output;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                }
            });
            webService.execute();
        }
        catch (Exception e)
        {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Blocking GET on the calling worker thread. Exactly one message 2 is posted in every case:
     * the body on HTTP 200, "Error in request" on any other status, or the exception message on
     * failure.
     */
    private void mobile_recharge3(String url) {

        try {

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            // optional default is GET
            con.setRequestMethod("GET");
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(con.getInputStream());
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader bfreader = new BufferedReader(inputStreamReader);

                String line = "";

                StringBuilder strbuild = new StringBuilder();
                // readLine drops line breaks, so the body is joined into one string; the XML
                // parser does not need them.
                while ((line = bfreader.readLine()) != null) {
                    strbuild.append(line);
                }
                responseMobile = strbuild.toString();

                handler.sendEmptyMessage(2);

            }
            else
            {
                // This text is not XML, so case 2's parse fails, and its catch shows this text
                // itself to the user.
                responseMobile = "Error in request";
                handler.sendEmptyMessage(2);
            }
        }
        catch (Exception e)
        {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it binds to
     * the main thread's looper. Every case below runs there and may touch views. msg.what selects
     * the reply type.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what)
            {
                // Parses a <data> reply and shows its message without changing the form.
                case 0:
                {
                    // Progress is hidden before parsing, so it disappears even when the reply
                    // cannot be parsed.
                    customProgress.hideProgress();

                    try
                    {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document xmlDoc = db.parse(is);
                        xmlDoc.getDocumentElement().normalize();

                        NodeList nList = xmlDoc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {

                            Element eElement = (Element) nList.item(0);
                            String status = getValue("status", eElement);
                            String message = getValue("message", eElement);

                            if (status.equals("Success"))
                            {
                                showCustomDialog(message);
                            }
                            else
                            {
                                showCustomDialog(message);
                            }

                        }

                    }
                    catch (Exception e)
                    {
                        showCustomDialog(e.getMessage());
                    }

                    break;
                }

                case 1: // recharge submit
                {
                    System.out.println("output: "+responseMobile);
                    customProgress.hideProgress();

                    try
                    {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document xmlDoc = db.parse(is);
                        xmlDoc.getDocumentElement().normalize();

                        // Only the first <data> element is read. If there is none, the progress
                        // indicator is hidden and nothing else is shown.
                        NodeList nList = xmlDoc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {

                            Element eElement = (Element) nList.item(0);
                            String status = getValue("status", eElement);
                            String message = getValue("message", eElement);

                            // Both outcomes show the server's message. Only an exact,
                            // case-sensitive "Success" also clears number and amount so the form
                            // is ready for another payment; operator-specific fields keep their
                            // values.
                            if (status.equals("Success"))
                            {
                                showCustomDialog(message);
                                etMobile.getText().clear();
                                etAmount.getText().clear();
                            }
                            else
                            {
                                showCustomDialog(message);
                            }

                        }

                    }
                    catch (Exception e)
                    {
                        // Non-XML replies, such as an exception message stored by
                        // mobile_recharge2, end here and show the parser's error text.
                        showCustomDialog(e.getMessage());
                    }

                    break;
                }


                case 2: // subdivision / city list
                {

                    customProgress.hideProgress();
                    System.out.println("output.........." + responseMobile);

                    try {
                        mProductArrayList = new ArrayList<>();

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document xmlDoc = db.parse(is);
                        xmlDoc.getDocumentElement().normalize();

                        // Each <Recharge> element becomes one Product built from its Id,
                        // Subdivision and Code children, passed in that order as id, name and
                        // code. The city reply is read with the same tags.
                        NodeList nList = xmlDoc.getElementsByTagName("Recharge");
                        if (nList.getLength() > 0) {

                            for (int i = 0; i < nList.getLength(); i++) {
                                Node nNode = nList.item(i);

                                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                                    Element eElement = (Element) nNode;

                                    String name = getValue("Subdivision", eElement);
                                    String code = getValue("Code", eElement);
                                    String id = getValue("Id", eElement);

                                    mProductArrayList.add(new Product(id, name, code));

                                }
                            }

                        }
                        // An empty reply still gets an adapter and a dialog, just with no rows.
                        adapter1 = new MyAdapter(Electricity.this, mProductArrayList);


                        AlertDialog.Builder builder1 = new AlertDialog.Builder(Electricity.this);

                        LayoutInflater inflater = getLayoutInflater();
                        int layout = R.layout.list_view;

                        View dialogView = inflater.inflate(layout, null);
                        // Typing in search filters the adapter, and tapping a row stores its code
                        // in tvIfsc for the Ok button to use.
                        final EditText search = (EditText) dialogView.findViewById(R.id.search);
                        final ListView listView = (ListView) dialogView.findViewById(R.id.listView);
                        tvIfsc = (TextView) dialogView.findViewById(R.id.tvIfsc);


                        listView.setAdapter(adapter1);


                        search.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence text, int start, int before, int count) {

                                // Each keystroke starts a new filter pass over the full list; the
                                // matching rule is in MyAdapter.getFilter.
                                adapter1.getFilter().filter(text.toString());
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        builder1.setCancelable(false);
                        builder1.setView(dialogView);

                        builder1.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // Copies whatever tvIfsc holds: the code of the last
                                        // tapped row, or the layout's initial text if no row was
                                        // tapped.
                                        etSubdivisioncode.setText(tvIfsc.getText().toString());
                                    }
                                });

                        builder1.setNegativeButton(
                                "Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        final AlertDialog dialog = builder1.create();
                        // Button colors are set in onShow because AlertDialog.getButton returns
                        // null until the dialog has been shown.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @SuppressLint("ResourceAsColor")
                            @Override
                            public void onShow(DialogInterface arg0) {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                        .setTextColor(getResources().getColor(R.color.colorPrimary));
                                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                        .setTextColor(getResources().getColor(R.color.colorPrimary));
                            }
                        });
                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Shows the raw reply, which is the error text when the fetch failed
                        // before any XML arrived.
                        showCustomDialog(responseMobile);
                    }
                    break;
                }

                default:
                    break;
            }

        }
    };

    /**
     * Returns the text of the first child of the first matching tag under element, or "" when that
     * tag exists but is empty. For example, <status>Success</status> gives "Success". A missing
     * tag makes item(0) null and throws, and the calling handler case catches that.
     */
    private static String getValue(String tag, Element element) {

        NodeList nlList = element.getElementsByTagName(tag).item(0).getChildNodes();

        if (nlList.item(0) != null)
            return nlList.item(0).getNodeValue();
        else
            return "";
    }

    /**
     * Builds a one-button message box from my_dialog. The content view is passed only to supply
     * layout parameters; the dialog view is not attached to it. Callers are the click listeners
     * and the handler, both on the main thread.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvText = dialogView.findViewById(R.id.tvDialogText);
        tvText.setText(msg);
        Button bttnOk = dialogView.findViewById(R.id.buttonOk);
        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);
        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The listener is attached after show; this still works because it sits on the inflated
        // view. Ok simply dismisses the box.
        bttnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });    }

    /**
     * The Up arrow enabled in onCreate arrives as android.R.id.home and finishes the activity,
     * returning to the previous screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id)
        {
            //This is the id of our arrow.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true without adding any items, so the action bar carries no menu entries.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        //You can place your items to actionbar using this function.
        return true;
    }

    /**
     * Backs the picker list. mOriginalValues keeps the full reply list, and mDisplayedValues holds
     * the rows currently shown, which the filter replaces.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {
        LayoutInflater inflater;

        private ArrayList<Product> mOriginalValues;
        private ArrayList<Product> mDisplayedValues;


        public MyAdapter(Context context, ArrayList<Product> arrayList)
        {
            mOriginalValues = arrayList;
            // Both fields start as the same list object. Filtering later points mDisplayedValues
            // at a new list, and an empty query points it back at the original.
            mDisplayedValues = mOriginalValues;

            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts only the displayed rows, so the ListView shrinks and grows with the filter.
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final ViewHolder holder;

            if (view == null) {

                holder = new ViewHolder();

                view = inflater.inflate(R.layout.ifsc_row, null);

                holder.llContainer = (LinearLayout) view.findViewById(R.id.llContainer);
                holder.tvName = (TextView) view.findViewById(R.id.tvName);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }


            holder.tvName.setText(mDisplayedValues.get(position).Bank);


            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes only to tvIfsc; nothing reaches the form until the dialog's Ok button
                    // is pressed.
                    tvIfsc.setText(mDisplayedValues.get(position).IFSCode);
                }
            });

            return view;
        }

        /**
         * Caches one row's views, so findViewById runs once per inflated row instead of on every
         * bind.
         */
        private class ViewHolder {
            LinearLayout llContainer;
            TextView tvName, tvPrice;
        }


        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    mDisplayedValues = (ArrayList<Product>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<Product> FilteredArrList = new ArrayList<Product>();

                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Product>(mDisplayedValues); // saves the original data in mOriginalValues
                    }

                    // We implement here the filter logic
                    if (constraint == null || constraint.length() == 0) {
                        // No filter implemented we return all the list
                        results.values = mOriginalValues;
                        // An empty query returns the original list object itself, restoring every
                        // row.
                        results.count = mOriginalValues.size();
                    } else {
                        // We perform filtering operation

                        constraint = constraint.toString().toLowerCase();

                        // Matching is a case-insensitive prefix test on Bank. Typing "Ra" becomes
                        // "ra", so "Ranchi East" is kept and "North Ranchi" is not. Matches are
                        // copied into new Product objects, and the original list is never
                        // modified.
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String dataNames = mOriginalValues.get(i).Bank;
                            if (dataNames.toLowerCase().startsWith(constraint.toString())) {
                                FilteredArrList.add(new Product(mOriginalValues.get(i).Id, mOriginalValues.get(i).Bank,mOriginalValues.get(i).IFSCode));
                            }
                        }

                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
        }
    }
}
