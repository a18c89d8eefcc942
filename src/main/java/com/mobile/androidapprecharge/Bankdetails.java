/*
 * Lists bank account records (bank, account number, holder name, IFSC code, branch) fetched from
 * getbanks.aspx, and lets the user filter them from a search field in the action bar. onCreate
 * starts a single load through getsearch. That method resets the grid and sends the stored
 * credentials to WebService. On reply, parseResult fills mGridData from the Recharge elements, and
 * the list is then passed to the adapter. Filtering never contacts the server: onQueryTextChange
 * scans mGridData and puts a new adapter over the matching items, while mGridData keeps the full
 * set.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.GridView;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Bankdetails extends AppCompatActivity {

	private static final String TAG = Rechargehistory.class
			.getSimpleName();
	private GridViewAdapter3 mGridAdapter;
	/**
	 * Holds the records of the last load; the filter reads this list but does not change it.
	 */
	private ArrayList<GridItem3> mGridData;
	private GridView mGridView;
	private ProgressBar mProgressBar;
	SharedPreferences SharedPrefs;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankdetails);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		setTitle("Bank Details");
		SharedPrefs=getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// enable the back button if action bar exists
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		getsearch();
	}

	/**
	 * The URL carries only the URL-encoded Username and Password from MyPrefs. A missing value
	 * makes URLEncoder.encode throw NullPointerException, which the catch prints, so no request is
	 * made.
	 */
	private void getsearch() {
		try {

			String url = clsVariables.Url
					+ "getbanks.aspx?UserName="
					+ URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password="
					+ URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
			mGridView = (GridView) findViewById(R.id.gridView);
			mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

			// Initialize with empty data
			mGridData = new ArrayList<>();
			mGridAdapter = new GridViewAdapter3(this,
					R.layout.grid_item_layout3, mGridData);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .2f, .2f);
			mGridView.setLayoutAnimation(controller);
			mGridView.setAdapter(mGridAdapter);
			new WebService(Bankdetails.this, url,
					new OnTaskDoneListener() {

						@Override
						public void onError() {

						}

						@Override
						public void onTaskDone(String responseData) {
							Integer responseCode = 0;

							// parseResult appends to mGridData and raises its own toast on an
							// empty or broken reply, leaving this handler to refresh the adapter
							// and hide the bar.
							parseResult(responseData);

							responseCode = 1;

							if (responseCode == 1) {

								mGridAdapter.setGridData(mGridData);

							} else {
								Toast.makeText(Bankdetails.this, responseData,
										Toast.LENGTH_SHORT).show();
							}

							mProgressBar.setVisibility(View.GONE);

						}

					}).execute();
			mProgressBar.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		final SearchView searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
		// Looks up the platform's search_button view by resource name so its icon can be swapped
		// for the filter drawable tinted white.
		ImageView icon =
				(ImageView) searchView.findViewById(getResources()
						.getIdentifier("android:id/search_button", null, null));
		icon.setImageResource(R.drawable.ic_filter);
		icon.setColorFilter(getResources().getColor(R.color.white));
		searchView.setOnQueryTextListener(
				new SearchView.OnQueryTextListener() {


					// Returning false leaves submission to the SearchView's default action; the
					// grid is already filtered as the text changes.
					@Override
					public boolean onQueryTextSubmit(String text) {
						return false;
					}

					// Runs on each change of the query and matches case-sensitively with contains
					// on five fields. For example, "SBI" keeps a record whose Bank or IFSCode
					// contains "SBI", but "sbi" does not. An empty query matches every record,
					// which brings back the full list.
					@Override
					public boolean onQueryTextChange(String text) {


						ArrayList<GridItem3> filteredList = new ArrayList<>();

						GridItem3 item;
						String typed = text;
						System.out.println("output:......."+typed);
						// With an empty mGridData the loop body never runs, and the grid keeps
						// whatever adapter it already had.
						for (int i = 0; i < mGridData.size(); i++) {
							item = mGridData.get(i);
							System.out.println("output:......."+typed);
							if (item.getBank().contains(typed)
									|| item.getAccountNo().contains(typed)
									|| item.getAccountName().contains(typed)
									|| item.getIFSCode().contains(typed)
									|| item.getBranch().contains(typed)) {
								filteredList.add(item);

							}



							// The adapter is built over filteredList rather than mGridData, so the
							// loaded records stay intact for the next query.
							mGridAdapter = new GridViewAdapter3(
									Bankdetails.this,
									R.layout.grid_item_layout3, filteredList);

							Animation anim = AnimationUtils.loadAnimation(Bankdetails.this, R.anim.fade_out);
							GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .2f, .2f);
							mGridView.setLayoutAnimation(controller);
							mGridView.setAdapter(mGridAdapter);



						}

						return false;
					}


				}
		);

		return super.onCreateOptionsMenu(menu);


	}

	/**
	 * Lines are concatenated without separators, and the stream is closed after the last line is
	 * read.
	 */
	String streamToString(InputStream inputStream) throws IOException {
		String bufferedStrChunk = null;
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
				inputStream));
		String xml = "";
		while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
			xml += bufferedStrChunk;
		}
		if (inputStream != null) {
			inputStream.close();
		}

		return xml;
	}

	/**
	 * Reads Bank, AccountNo, IFSCode, Branch and AccountName from each Recharge element into one
	 * GridItem3. A record missing any of these tags throws in getValue, which ends the loop with
	 * the records read so far and shows a toast of the raw reply.
	 */
	private void parseResult(String result) {

		try {

			System.out.println(result);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(
					new ByteArrayInputStream(result.getBytes())));
			// Normalizing merges split text nodes so that getValue's first child holds the full
			// text.
			doc.getDocumentElement().normalize();

			NodeList nodeList1 = doc.getElementsByTagName("Recharge");
			if (nodeList1.getLength() > 0) {
				for (int i = 0; i < nodeList1.getLength(); i++) {
					Node node = nodeList1.item(i);

					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element fstElmnt = (Element) node;
						GridItem3 item = new GridItem3();
						String bank = getValue("Bank", fstElmnt);
						String accno = getValue("AccountNo", fstElmnt);
						String ifsc = getValue("IFSCode", fstElmnt);
						String branch = getValue("Branch", fstElmnt);
						String holdername = getValue("AccountName", fstElmnt);

						item.setBank(bank);
						item.setAccountNo(accno);
						item.setIFSCode(ifsc);
						item.setBranch(branch);
						item.setAccountName(holdername);

						mGridData.add(item);

					}

				}
			} else {
				Toast.makeText(getApplicationContext(), "No record(s) found",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Gives the first child value of the first descendant named tag, "" for an empty tag, and
	 * throws NullPointerException when the tag is missing.
	 */
	private static String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0)
				.getChildNodes();
		Node node = nodes.item(0);
		if (node != null) {
			return node.getNodeValue();
		} else {
			return "";
		}

	}public boolean onOptionsItemSelected(MenuItem item) {

		// The up arrow enabled in onCreate arrives as android.R.id.home and closes the activity;
		// other items go to the superclass.
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
