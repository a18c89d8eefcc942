/*
 * Lets the signed-in user register a new user under their account. The user-type spinner is filled
 * from a fixed list chosen by the stored Usertype preference. Picking a type fetches that type's
 * packages from getpackage.aspx into the package spinner. The Add button checks each field in
 * turn, then sends all fields with the stored credentials to register2.aspx on a background
 * thread. The reply is stored in responseMobile and handed to the Handler, which parses the XML
 * data element, shows its message and clears the form on Success.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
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

public class Adduser extends AppCompatActivity {
	
	private static final String TAG = Rechargehistory.class.getSimpleName();
	EditText etName,etNumber,etAddress,etEmail,etUsername;
	ImageView imgErrow,imgpack;
	Button bttnAdd;
	Spinner spUsertype,spPackage;
	SharedPreferences SharedPrefs;
	ArrayAdapter<String> adapter;
	ArrayAdapter<String> adapter1;
	/**
	 * Set from the user-type spinner and sent as Usertype; stays empty until a non-placeholder
	 * entry is chosen.
	 */
	String Usertype = "";
	/**
	 * Opcode of the chosen package, read from griditem at the spinner's position; the placeholder
	 * row gives "0".
	 */
	String PackageId = "";
	/**
	 * Raw reply text passed from the web-service callback to the handler; it is written before
	 * message 0 is sent, so the handler reads the latest reply.
	 */
	String responseMobile = "";
	/**
	 * worldlist and griditem are built together by parseResult, so row i of the package spinner
	 * matches griditem.get(i), and index 0 is the placeholder.
	 */
	ArrayList<String> worldlist;
	ArrayList<GridItem> griditem;
	CustomProgress customProgress;
	LinearLayout linearLayout;
	private ProgressBar mProgressBar;

	/**
	 * Entry 0 of each list is the placeholder. The Add check rejects it by position, and the
	 * selection listener rejects it by its text.
	 */
	static final String[] administrator = {" - Select Usertype - ","Super Distributor","Distributor","Retailer"};
	static final String[] distributor = {" - Select Usertype - ","Retailer"};
	static final String[] sd = {" - Select Usertype - ","Distributor","Retailer"};

	// Handles the server reply to the add-user request.
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is acted on; mobile_recharge2 sends it after a reply or after a failure.
			switch (msg.what) {
				case 0:
					// Hides the progress dialog that the Add click opened before starting the
					// request.
					customProgress.hideProgress();
					try {
						DocumentBuilder db = DocumentBuilderFactory.newInstance()
								.newDocumentBuilder();
						// The reply is parsed as XML; a non-XML reply, such as a stored exception
						// message, makes the parse throw, and the catch shows that exception's
						// message instead.
						InputSource inStream = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));
						Document doc = db.parse(inStream);
						doc.getDocumentElement().normalize();
						NodeList nodeList = doc.getElementsByTagName("data");

						// Only the first data element is read; a reply with no data element shows
						// nothing.
						if (nodeList.getLength() > 0) {
							Element element = (Element) nodeList.item(0);
							String status = getValue("status", element);
							String Message = getValue("message", element);
							// The status must equal "Success" exactly, case included, for the form
							// to be cleared.
							if (status.equals("Success")) {
								showCustomDialog(Message);
								etEmail.setText("");
								etNumber.setText("");
								etName.setText("");
								etAddress.setText("");
								etUsername.setText("");
								// Hiding the package row and going back to the placeholder type
								// readies the form for another user.
								linearLayout.setVisibility(View.GONE);
								spUsertype.setSelection(0);

							} else {
								showCustomDialog(Message);
							}
						}
					} catch (Exception e) {
						showCustomDialog(e.getMessage());
					}
					break;
				default:
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adduser);
		overridePendingTransition(R.anim.right_move, R.anim.move_left);
		setTitle("Add User");

		SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

		// Show the Up button in the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		etName = (EditText) findViewById(R.id.etName);
		etNumber = (EditText) findViewById(R.id.etNumber);
		imgErrow = (ImageView) findViewById(R.id.imgErrow);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etEmail = (EditText) findViewById(R.id.etEmail);
		imgpack = (ImageView) findViewById(R.id.imgpack);
		linearLayout= (LinearLayout) findViewById(R.id.lin);
		etUsername = (EditText) findViewById(R.id.etUsername);
		spUsertype = (Spinner) findViewById(R.id.spUsertype);
		spPackage = (Spinner) findViewById(R.id.spPackage);
		bttnAdd = (Button) findViewById(R.id.bttnAdd);
		
		// The offered types depend on the logged-in user's type. Administrator or Super Admin can
		// add all three types, Super Distributor can add Distributor or Retailer, and Distributor
		// can add Retailer only.
		if(SharedPrefs.getString("Usertype", null).equals("Administrator") || SharedPrefs.getString("Usertype", null).equals("Super Admin")){
			adapter = new ArrayAdapter<String>(Adduser.this, android.R.layout.simple_spinner_item,administrator);
		}
		else if(SharedPrefs.getString("Usertype", null).equals("Distributor")){
			adapter = new ArrayAdapter<String>(Adduser.this, android.R.layout.simple_spinner_item,distributor);

		}
		
		else if(SharedPrefs.getString("Usertype", null).equals("Super Distributor")){
			adapter = new ArrayAdapter<String>(Adduser.this, android.R.layout.simple_spinner_item,sd);

		}
		
		adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
		spUsertype.setAdapter(adapter);
		
		spUsertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A real type is remembered and its packages are fetched, and the package row
				// appears when that reply arrives; the placeholder hides the row.
				if(!parent.getItemAtPosition(position).toString().equals(" - Select Usertype - ")){
					System.out.println("Usertype: "+parent.getItemAtPosition(position).toString());
					Usertype = parent.getItemAtPosition(position).toString();
					getsearch(parent.getItemAtPosition(position).toString());
				}else{
					linearLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		imgErrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the arrow image opens the user-type spinner as if it were tapped.
				spUsertype.performClick();
			}
		});
		
		spPackage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the spinner position straight into griditem, which parseResult keeps in
				// step with the spinner's rows.
				PackageId = griditem.get(position).getOpcode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		imgpack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spPackage.performClick();
			}
		});
		
		bttnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in this order and stop at the first failure, focusing that field;
				// position 0 in either spinner is the placeholder.
				if((spUsertype.getSelectedItemPosition() == 0)){
					spUsertype.requestFocus();
					showCustomDialog("Please select usertype");
				}else if((spPackage.getSelectedItemPosition() == 0)){
					spPackage.requestFocus();
					showCustomDialog("Please select package");
				}else if(etUsername.getText().toString().equals("")){
					etUsername.requestFocus();
					showCustomDialog("Please enter username");
				}else if(etName.getText().toString().equals("")){
					etName.requestFocus();
					showCustomDialog("Please enter name");
				}else if(etNumber.getText().toString().equals("")){
					etNumber.requestFocus();
					showCustomDialog("Please enter mobile number");
				}else if(etAddress.getText().toString().equals("")){
					etAddress.requestFocus();
					showCustomDialog("Please enter address");
				}else if(etEmail.getText().toString().equals("")){
					etEmail.requestFocus();
					showCustomDialog("Please enter email");
				}else{
					// Progress is shown before the thread starts, and the handler hides it when
					// the reply or error arrives.
					customProgress = CustomProgress.getInstance();
					customProgress.showProgress(Adduser.this, getString(R.string.app_name), false);
					// The request runs off the main thread, and its result returns through the
					// handler.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								String url;
								// Each text value is URL-encoded as UTF-8, so a name "A B" is sent
								// as "A+B"; PackageId and the fixed android=1 flag are appended as
								// they are.
								url="register2.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8")+"&Package="
										+ PackageId+"&Usertype="+ URLEncoder.encode(Usertype,"UTF-8")+"&Mobile="+URLEncoder.encode(etNumber.getText().toString(),"UTF-8")+"&android=1" +
										"&Email="+URLEncoder.encode(etEmail.getText().toString(),"UTF-8")+"&Address="+URLEncoder.encode(etAddress.getText().toString(),"UTF-8")+"&Username1=" +
										URLEncoder.encode(etUsername.getText().toString(),"UTF-8")+"&Name="+ URLEncoder.encode(etName.getText().toString(),"UTF-8");
								
								mobile_recharge2(clsVariables.Url+url);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				}
		});
	}
	/**
	 * Starts a WebService request for the URL. On completion it stores the reply and sends message
	 * 0 to the handler. If building or starting the request throws, the exception message is
	 * stored and the same message is sent, so the handler still runs and hides the progress.
	 */
	private void mobile_recharge2(String url) {
		try {
			WebService web = new WebService(Adduser.this, url, new OnTaskDoneListener() {
				@Override
				public void onTaskDone(String result) {
					responseMobile = result;
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onError() {

				}
			});
			web.execute();
		} catch (Exception e) {
			responseMobile = e.getMessage();
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Inflates my_dialog, puts msg in its text view and shows it as an AlertDialog. The layout's
	 * OK button is wired to dismiss that dialog.
	 */
	private void showCustomDialog(String msg) {
		ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(Adduser.this).inflate(
				R.layout.my_dialog, viewGroup, false);
		TextView tvDialogText = (TextView) dialogView
				.findViewById(R.id.tvDialogText);
		tvDialogText.setText(msg);
		
		final Button okbttn = (Button) dialogView.findViewById(R.id.buttonOk);
		AlertDialog.Builder builder = new AlertDialog.Builder(Adduser.this);
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();

		okbttn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close the dialog when OK is pressed.
				alertDialog.dismiss();
			}
		});

	}
	
	/**
	 * Requests the package list for the chosen type, sending the stored credentials and the UTF-8
	 * encoded type. The progress bar appears once the request starts. It hides after the callback
	 * has rebuilt the package spinner from parseResult's lists.
	 */
	private void getsearch(String usertype) {
		try {

			String encodedUsertype = URLEncoder.encode(usertype, "UTF-8");
			String url = clsVariables.Url + "getpackage.aspx?UserName="
					+ URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
					+ "&Password="+ URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
					+"&Usertype=" + encodedUsertype;

			mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

			WebService web = new WebService(Adduser.this, url,
					new OnTaskDoneListener() {

						@Override
						public void onTaskDone(String result) {
							Integer success = 0;
							parseResult(result);
							success = 1;
							if (success == 1) {
								linearLayout.setVisibility(View.VISIBLE);
								// Built from the worldlist that parseResult just replaced, so the
								// spinner rows line up with griditem.
								adapter1 = new ArrayAdapter<String>(Adduser.this, android.R.layout.simple_spinner_item,worldlist);
								adapter1.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
								spPackage.setAdapter(adapter1);
							} else {
								Toast.makeText(Adduser.this,result, Toast.LENGTH_SHORT).show();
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
	 * Reads the stream line by line and joins the lines with no separator, so lines "a" and "b"
	 * give "ab"; the stream is closed afterwards.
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
	 * Rebuilds both package lists from scratch on each reply. A placeholder with opcode "0" goes
	 * first, then one entry per Recharge element, using its Service text as the title and its Id
	 * as the opcode. With two Recharge elements the lists hold three entries each. If there are no
	 * Recharge elements, or the reply fails to parse, a toast is shown and only the placeholder
	 * remains.
	 */
	private void parseResult(String result) {
		try {
			System.out.println(result);

			griditem = new ArrayList<GridItem>();
			worldlist = new ArrayList<String>();

			GridItem item = new GridItem();
			item.setTitle(" - Select Package - ");
			item.setOpcode("0");
			griditem.add(item);
			worldlist.add(" - Select Package - ");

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

							GridItem item1 = new GridItem();

							String packageName = getValue("Service", element);
							String id = getValue("Id", element);
							
							item1.setTitle(packageName);
							item1.setOpcode(id);
							griditem.add(item1);
							worldlist.add(packageName);
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "No record(s) found",Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the value of the first child of the first descendant named tag, or "" when that
	 * element has no children; for <Id>7</Id> it gives "7", and for <Id/> it gives "".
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
		// Returns true without inflating a menu resource, so the options menu has no items.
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
