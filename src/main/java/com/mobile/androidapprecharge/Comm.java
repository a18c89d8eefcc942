/*
 * Shows the user's commission rates per service in an expandable list. prepareListData requests
 * getcomm.aspx through WebService with the stored Username and Password. When the reply arrives,
 * parseResult sorts each <Recharge> entry into one of eight per-service lists held in fields.
 * Fixed group headers are then mapped to those lists and handed to ExpandableListAdapter. The
 * group-expand listener collapses the previously opened group whenever another one opens.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Comm extends AppCompatActivity {

    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    private static final String TAG = HomeFragment.class.getSimpleName();
    private ProgressBar mProgressBar;
    SharedPreferences SharedPrefs;
    /**
     * Per-service child lists, only appended to by parseResult and never cleared; each entry joins
     * operator and amount around &&.
     */
    List<String> lPrepaid=new ArrayList<String>();
    List<String> lDTH=new ArrayList<String>();
    List<String> lPostpaid=new ArrayList<String>();
    List<String> lElectricity=new ArrayList<String>();
    List<String> lGas=new ArrayList<String>();
    List<String> lInsurance=new ArrayList<String>();
    List<String> lDatacard=new ArrayList<String>();
    List<String> lLandline=new ArrayList<String>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up arrow enabled in onCreate closes this screen.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        setTitle("Commission");
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null) actionBar.setDisplayHomeAsUpEnabled(true);
        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        // Called once per onCreate, so the lists are filled from a single reply.
        prepareListData();
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Starts at -1, so the first expansion has no real previous group; afterwards it
            // tracks the last expanded position and collapses it when a different group opens,
            // while re-expanding the same group leaves it alone.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if(groupPosition != previousGroup)
                    // Collapse the expanded group
                    expListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });
    }
    private void prepareListData() {
        try {
            // Both credentials are URL-encoded as UTF-8; a missing preference yields null, encode
            // throws, and the catch below only prints the trace, so no request is made.
            String strURL = clsVariables.Url + "getcomm.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
            // The regex masks the password value up to the next &: 'Password=abc&x=1' is logged as
            // 'Password=****&x=1'.
            System.out.println("Output:....." + strURL.replaceAll("Password=[^&]*", "Password=****"));
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            WebService webservice = new WebService(Comm.this, strURL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String data) {
                    Integer iLoop = 0;
                    // parseResult runs first so the eight lists hold this reply's rows before they
                    // are attached to the adapter.
                    parseResult(data);
                    iLoop = 1;
                    if (iLoop == 1) {
                        // Header order fixes group positions, so Data Card is group 3 even though
                        // its list is declared after Postpaid's. Each header string is the key to
                        // its child list, so the adapter finds children by header text.
                        listDataHeader = new ArrayList<String>();
                        listDataChild = new HashMap<String, List<String>>();
                        listDataHeader.add("Prepaid");
                        listDataHeader.add("DTH");
                        listDataHeader.add("Postpaid");
                        listDataHeader.add("Data Card");
                        listDataHeader.add("Electricity");
                        listDataHeader.add("Gas");
                        listDataHeader.add("Insurance");
                        listDataHeader.add("Landline");

                        listDataChild.put(listDataHeader.get(0), lPrepaid);
                        listDataChild.put(listDataHeader.get(1), lDTH);
                        listDataChild.put(listDataHeader.get(2), lPostpaid);
                        listDataChild.put(listDataHeader.get(3), lDatacard);
                        listDataChild.put(listDataHeader.get(4), lElectricity);
                        listDataChild.put(listDataHeader.get(5), lGas);
                        listDataChild.put(listDataHeader.get(6), lInsurance);
                        listDataChild.put(listDataHeader.get(7), lLandline);
                        listAdapter = new ExpandableListAdapter(Comm.this, listDataHeader, listDataChild);
                        // setting list adapter
                        expListView.setAdapter(listAdapter);
                    } else {
                        Toast.makeText(Comm.this, data, Toast.LENGTH_SHORT).show();
                    }
                    // The spinner is hidden once the adapter has been set.
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                }
            });
            webservice.execute();
            // Shown right after the request starts, and hidden again in onTaskDone.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Joins the lines read with the platform default charset, dropping line breaks ('a\nb' gives
     * 'ab'), then closes the stream.
     */
    String streamToString(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = br.readLine()) != null) {
            result += line;
        }
        // Close stream
        if (null != stream) {
            stream.close();
        }
        return result;
    }
    /**
     * Fills the per-service lists from <Recharge> elements. Service 'Mobile' goes to the Prepaid
     * list, and a service matching none of the names is dropped. A reply with no <Recharge> shows
     * a 'No record(s) found' toast, and a parse failure shows the raw reply in a toast.
     */
    private void parseResult(String strResponse) {
        try {
            Document dom;
            System.out.println("OUTPUT:................." + strResponse);
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                dom = db.parse(new InputSource(new ByteArrayInputStream(strResponse.getBytes())));
                dom.getDocumentElement().normalize();
                NodeList nl = dom.getElementsByTagName("Recharge");
                if (nl.getLength() > 0) {
                    for (int i = 0; i < nl.getLength(); i++) {
                        Node nodeObj = nl.item(i);
                        // Only element nodes are read. getValue throws on an entry missing
                        // Service, Operator or Amount; that ends the loop, keeps entries added so
                        // far and shows the raw-reply toast.
                        if (nodeObj.getNodeType() == Node.ELEMENT_NODE) {
                            String service, operator, amount;
                            Element elemObj = (Element) nodeObj;
                            service = getValue("Service", elemObj);
                            operator = getValue("Operator", elemObj);
                            amount = getValue("Amount", elemObj);
                            if(service.equals("Mobile"))
                            {
                                lPrepaid.add(operator+"&&"+amount);
                            }
                            else if(service.equals("Mobile"))
                            {
                                lPrepaid.add(operator+"&&"+amount);
                            }
                            else if(service.equals("DTH"))
                            {
                                lDTH.add(operator+"&&"+amount);
                            }
                            else if(service.equals("Data Card"))
                            {
                                lDatacard.add(operator+"&&"+amount);
                            }
                            else if(service.equals("Postpaid"))
                            {
                                lPostpaid.add(operator+"&&"+amount);
                            }
                            else if(service.equals("Electricity"))
                            {
                                lElectricity.add(operator+"&&"+amount);
                            }
                            else if(service.equals("Gas"))
                            {
                                lGas.add(operator+" && "+amount);
                            }
                            else if(service.equals("Insurance"))
                            {
                                lInsurance.add(operator+"&&"+amount);
                            }
                            else if(service.equals("Landline"))
                            {
                                lLandline.add(operator+"&&"+amount);
                            }
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"No record(s) found",Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), strResponse, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Returns the first matching descendant's text, '' when that element is empty, and throws
     * NullPointerException when the tag is absent.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null)
            return node.getNodeValue();
        return "";
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       return true;
    }
}
