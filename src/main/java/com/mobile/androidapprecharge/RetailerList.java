/*
 * Fetches the users of type "Retailer" for the logged-in account and shows each one as a line of
 * text in a grid. onCreate sets up the screen and reads the "MyPrefs" preferences, then calls
 * getsearch. getsearch sends a GET request with the stored username and password through
 * WebService, and the progress bar shows while it runs. The reply comes back on the main thread.
 * parseResult turns each "Recharge" element of the XML into one string in mGridData, which an
 * ArrayAdapter then puts in the grid. The Up button finishes the activity.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RetailerList extends AppCompatActivity {

	/**
	 * Used both in the title and as the Usertype query value, so the screen and the request always
	 * name the same type.
	 */
	String usertype = "Retailer";
	private ArrayList<String> mGridData;
	private GridView mGridView;
	private ProgressBar mProgressBar;
	SharedPreferences SharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		setTitle(usertype + " List");
		SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		mGridView = (GridView) findViewById(R.id.gridView);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		getsearch();
	}

	/**
	 * If Username or Password is missing, the default null reaches URLEncoder.encode and throws.
	 * The catch below only logs it, so no request is sent and the grid stays empty.
	 */
	private void getsearch() {
		try {
			String url = clsVariables.Url
					+ "getusers.aspx?UserName="
					+ URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password="
					+ URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
					+ "&Usertype=" + usertype;
			// A fresh list per request, so parseResult appends to an empty list and the adapter
			// set in onTaskDone shows only this reply.
			mGridData = new ArrayList<>();
			new WebService(RetailerList.this, url,
					new OnTaskDoneListener() {

						@Override
						public void onError() {
						}

						@Override
						public void onTaskDone(String responseData) {
							parseResult(responseData);
							mGridView.setAdapter(new ArrayAdapter<String>(RetailerList.this,
									android.R.layout.simple_list_item_1, mGridData));
							mProgressBar.setVisibility(View.GONE);
						}

					}).execute();
			mProgressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseResult(String result) {
		try {
			DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
			doc.getDocumentElement().normalize();

			NodeList nodeList1 = doc.getElementsByTagName("Recharge");
			// A well-formed reply with zero Recharge elements leaves the list empty and shows only
			// the toast.
			if (nodeList1.getLength() > 0) {
				for (int i = 0; i < nodeList1.getLength(); i++) {
					Node node = nodeList1.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element fstElmnt = (Element) node;
						// Example: Name "A", User "u1", Mobile "98", Balance "10", Balance2 "5"
						// give "A (u1)\nMobile: 98\nMain ₹ 10   DMR ₹ 5".
						mGridData.add(getValue("Name", fstElmnt) + " (" + getValue("User", fstElmnt) + ")"
								+ "\nMobile: " + getValue("Mobile", fstElmnt)
								+ "\nMain ₹ " + getValue("Balance", fstElmnt)
								+ "   DMR ₹ " + getValue("Balance2", fstElmnt));
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "No record(s) found",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parse errors, and a missing child tag caught from getValue, show the raw reply text
			// instead of a list.
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the first text child of the first matching descendant, or "" if that element is
	 * empty. If the tag is absent, item(0) is null and the NullPointerException is caught in
	 * parseResult.
	 */
	private static String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
		Node node = nodes.item(0);
		return (node != null) ? node.getNodeValue() : "";
	}

	/**
	 * Returns true without inflating a menu, so the action bar shows only the Up button.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
