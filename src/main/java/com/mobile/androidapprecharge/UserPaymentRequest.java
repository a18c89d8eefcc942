/*
 * Shows the signed-in user's payment requests in a grid. onCreate calls getsearch, which builds a
 * request URL from the stored Username and Password, binds an empty list to the grid through the
 * adapter, and starts the download with the progress bar shown. When the reply arrives,
 * parseResult turns each Recharge element of the XML into a GridItem5 and appends it to the shared
 * mGridData list. The callback then hands that list to the adapter, or closes the screen when
 * nothing was read. mGridData must exist before the reply arrives, since parseResult appends to
 * it.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UserPaymentRequest extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private GridView mGridView;
    private ProgressBar mProgressBar;
    private GridViewAdapterUserPayment mGridAdapter;
    private ArrayList<GridItem5> mGridData;
    SharedPreferences SharedPrefs;
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_payment_request);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("User Payment Request");// set the top title
        // Holds the credentials that getsearch reads. Both keys must be present, since encoding a
        // null default throws and the catch in getsearch then skips the whole download.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar bar = getSupportActionBar();
        if(bar!=null){
            bar.setDisplayHomeAsUpEnabled(true);
        }
        getsearch();
    }
    private void getsearch()
    {
        try {
            String locurl = clsVariables.Url + "paymentreqlist2.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8");
            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

            //Initialize with empty data
            mGridData = new ArrayList<>();
            // The adapter receives the same list object that parseResult later fills, so appended
            // items belong to the list the adapter was built with.
            mGridAdapter = new GridViewAdapterUserPayment(this, R.layout.grid_item_user_payment_request, mGridData, UserPaymentRequest.this);
            mGridView.setAdapter(mGridAdapter);
            //Start download
            WebService webService = new WebService(UserPaymentRequest.this, locurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    int result = 0;
                    // parseResult yields 1 when at least one Recharge element was read, and -1
                    // when there were none or parsing threw.
                    result = parseResult(responseData);
                    if (result == 1) {
                        mGridAdapter.setGridData(mGridData);
                    } else if(result ==-1){
                        // With no requests the screen closes, and only the toast remains.
                        finish();
                        Toast.makeText(UserPaymentRequest.this, "No payment request found", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(UserPaymentRequest.this, responseData, Toast.LENGTH_SHORT).show();
                    }
                    // Hidden on every completed reply, whichever branch ran.
                    mProgressBar.setVisibility(View.GONE);
                }
                @Override
                public void onError() {
                }
            });
            webService.execute();
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the XML text with DOM and appends one GridItem5 per Recharge element to mGridData. A
     * null or malformed reply throws inside the try and yields -1, as does a Recharge element
     * lacking any of the nine tags read below. Items added before such a failure stay in the list.
     */
    private int parseResult(String result) {
        Document doc = null;
        System.out.println(result);
        int parsingComplete=1;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource isSource = new InputSource(new ByteArrayInputStream(result.getBytes()));
            doc = db.parse(isSource);
            // Normalizing merges adjacent text nodes, so the first child that getValue reads holds
            // the whole text of a tag.
            doc.getDocumentElement().normalize();

            NodeList nodeList = doc.getElementsByTagName("Recharge");
            System.out.println("len: "+nodeList.getLength());
            if (nodeList.getLength() > 0) {
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element el = (Element) node;
                        GridItem5 item = new GridItem5();
                        String bankname = getValue("Bank", el);
                        String id = getValue("Id", el);
                        String paymentmode = getValue("PaymentMode", el);
                        String accountno = getValue("Accountno", el);
                        // Date is stored through setCreditid and Balancetype through setDmr; the
                        // setters, not the variable names, decide where each value lands.
                        String creditid = getValue("Date", el);
                        String username = getValue("User", el);
                        String dmr = getValue("Balancetype", el);
                        String balance = getValue("Amount", el);
                        String tranNo = getValue("TranNo", el);
                        item.setName(bankname);
                        item.setId(id);
                        item.setUsername(username);
                        item.setNumber(accountno);
                        item.setCreditid(creditid);
                        item.setDmr(dmr);
                        item.setBalance(balance);
                        item.setPaymentMode(paymentmode);
                        item.setTranNo(tranNo);
                        mGridData.add(item);
                    }
                }
            } else {

                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return parsingComplete;
    }
    /**
     * Joins all lines with their line breaks dropped, so "a\nb" becomes "ab". The stream is closed
     * only after the last line is read.
     */
    String streamToString(InputStream in) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line;
        String ret = "";

        while((line = br.readLine()) != null) {
            ret += line;
        }

        if(in != null) {
            in.close();
        }
        return ret;
    }
    /**
     * Returns the text of the first descendant named tag, e.g. <Id>7</Id> gives "7" and an empty
     * <Id/> gives "". An absent tag makes item(0) null, and the call throws.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        String value="";
        if(nodes.item(0)!=null)
            value=  nodes.item(0).getNodeValue();
        return value;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to previous activity (if there is any)
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the options menu empty.
        return true;
    }
}
