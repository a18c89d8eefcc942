/*
 * Shows the bank-detail records returned by bankdetailslist.aspx in a grid and lets the user
 * search them. On start it requests with the text "null" as the search text, and the search button
 * repeats the request with the text field's contents. Each request builds a fresh list and adapter
 * first. parseResult then fills the list from the reply's Recharge elements, and the callback
 * hands it to the adapter and hides the progress bar.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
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

public class BankDetalisList extends AppCompatActivity {
	private static final String TAG = Rechargehistory.class.getSimpleName();
	EditText etNo;
	Intent intent;
	private GridViewAdapterBankDetailList mGridAdapter;
	private ProgressBar mProgressBar;
	SharedPreferences SharedPrefs;
	private GridView mGridView;
	/**
	 * Replaced on every search; parseResult appends to whichever list is current at that moment.
	 */
	private ArrayList<GridItem5> mGridData = null;
	ImageButton bttnSearch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_details_list);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		setTitle("Bank details list");

		SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		bttnSearch = (ImageButton) findViewById(R.id.bttnSearch);
		etNo = (EditText) findViewById(R.id.etNo);
		// Loads once on start, sending the literal four-letter text "null" as searchtext.
		getsearch("null");
		bttnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getsearch(etNo.getText().toString());
			}
		});
	}
	
	/**
	 * The search text is UTF-8 URL-encoded along with the stored credentials. The grid's list and
	 * adapter are rebuilt before the request, so rows from an earlier search are not kept.
	 */
	private void getsearch(String Mobile) {
		try {
			String url = clsVariables.Url + "bankdetailslist.aspx?UserName="
					+ URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
					+ "&Password="+ URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
					+"&searchtext=" + URLEncoder.encode(Mobile, "UTF-8");
			
			mGridView = (GridView) findViewById(R.id.gridView);
			mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
			mGridData = new ArrayList<GridItem5>();
			mGridAdapter = new GridViewAdapterBankDetailList(BankDetalisList.this,R.layout.grid_item_bank_details_list, mGridData,BankDetalisList.this);
			
			Animation animation = AnimationUtils.loadAnimation(BankDetalisList.this,R.anim.fade_out);
			// Each cell's fade_out animation is delayed by 0.2 of the animation's length for each
			// step along a column or a row.
			GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
			mGridView.setLayoutAnimation(controller);
			
			mGridView.setAdapter(mGridAdapter);
			WebService web = new WebService(BankDetalisList.this, url,new OnTaskDoneListener() {

				@Override
				public void onTaskDone(String result) {
					Integer success = 0;
					parseResult(result);
					success = 1;
					if (success == 1) {
						// Passes the list that parseResult has just filled to the adapter.
						mGridAdapter.setGridData(mGridData);
					} else {
						Toast.makeText(BankDetalisList.this,result, Toast.LENGTH_SHORT).show();
					}
					
					mProgressBar.setVisibility(View.GONE);
				}

				@Override
				public void onError() {
				}
			});

			web.execute();

			mProgressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Joins the stream's lines with no separator, dropping line breaks, and closes the stream
	 * afterwards.
	 */
	String streamToString(InputStream in) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		StringBuilder out = new StringBuilder();
		String line;
		while ((line = br.readLine()) != null) {
			out.append(line);
		}
		if (in != null) {
			in.close();
		}
		return out.toString();
	}

	/**
	 * Appends one GridItem5 per Recharge element to mGridData, so it must run after getsearch has
	 * created that list. Each bank field goes through a differently named setter: Bank to name,
	 * AccountName to username, AccountNo to number, IFSCode to creditid, AccountType to dmr, and
	 * Branch to balance.
	 */
	private void parseResult(String result) {
		try {
			System.out.println(result);

			try {
				DocumentBuilder db = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder();
				InputSource inStream = new InputSource(new ByteArrayInputStream(result.getBytes()));
				Document doc = db.parse(inStream);
				doc.getDocumentElement().normalize();
				NodeList nodeList = doc.getElementsByTagName("Recharge");

				if (nodeList.getLength() > 0) {

					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (node.getNodeType() == Node.ELEMENT_NODE) {
							Element element = (Element) node;

							GridItem5 item = new GridItem5();

							String Bank = getValue("Bank", element);
							String id = getValue("Id", element);
							String Branch = getValue("Branch", element);
							String AccountNo = getValue("AccountNo", element);
							String IFSCode = getValue("IFSCode", element);
							String AccountName = getValue("AccountName", element);
							String AccountType = getValue("AccountType", element);
							
							item.setName(Bank);
							item.setId(id);
							item.setUsername(AccountName);
							item.setNumber(AccountNo);
							item.setCreditid(IFSCode);
							item.setDmr(AccountType);
							item.setBalance(Branch);
							
							mGridData.add(item);
						
						}
					}
				} else {
					// A reply with no Recharge elements leaves the grid empty and shows this
					// toast.
					Toast.makeText(getApplicationContext(), "No record(s) found",Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				// If the reply cannot be parsed as XML, the whole reply text is shown as a toast.
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the value of the first child of the tag's first descendant, or "" when that element is
	 * empty.
	 */
	private static String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0)
				.getChildNodes();
		if (nodes.item(0) != null) {
			Node node = nodes.item(0);
			return node.getNodeValue();
		} else {
			return "";
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The Up button in the action bar ends this activity.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
