/*
 * Binds payment-request rows to a list layout and lets the user accept or reject each request.
 * Accept and Reject open a confirmation dialog and then a remarks dialog. Submitting shows a
 * progress indicator and starts a thread that calls mobile_recharge2, which sends a status update
 * through WebService. The reply is stored in responseMobile and handed to the handler, which
 * parses the XML <data> status and message, shows a result dialog and, on success, reopens
 * UserPaymentRequest. The fields responseMobile, dialog1, etRemarks and customProgress are shared
 * by the click listeners, the network methods and the handler.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class GridViewAdapterUserPayment extends ArrayAdapter<GridItem5>{
    private Context mContext;
    private int layoutResourceId;
    /**
     * Read by getView on every bind and replaced by setGridData; each GridItem5 is one payment
     * request.
     */
    private ArrayList<GridItem5> mGridData = new ArrayList<GridItem5>();
	/**
	 * These static fields are shared by every instance of the adapter; oldareaId chooses which
	 * bank entry case 2 of the handler preselects.
	 */
	static int index=-1; 
	static String oldareaId="";
	static String oldAccounttype="";
	SharedPreferences SharedPrefs;
	CustomProgress customProgress;
	/**
	 * Written by the network methods and then read by the handler, so each response must be stored
	 * before the message for it is sent.
	 */
	String responseMobile="";
	static String shopid="";
	/**
	 * Filled in parallel with worldlist, so a spinner position in worldlist matches the GridItem
	 * at the same index in griditem.
	 */
	ArrayList<GridItem> griditem;
	ArrayList<String> worldlist;
	ArrayAdapter<String> adapter;
	/**
	 * Kept as a field so the handler can dismiss the remarks dialog after a successful reply.
	 */
	AlertDialog dialog1;
	EditText etRemarks;
	static int index2=-1,index3=-1;
	String Usertype ="";
	String BankName = "";
	String BankId;
	Activity activity;
	EditText etAccountname,etAccountNo,etBranch,etIFSC;
	Spinner spAccountType;
	Spinner spBanks;
	ArrayAdapter<String> adapter1;
	TextView tvDetails;
    /**
     * The context must be an Activity, because getView, processreq and showCustomDialog2 cast it
     * to one to inflate layouts and to finish the screen.
     */
    public GridViewAdapterUserPayment(Context mContext, int layoutResourceId, ArrayList<GridItem5> mGridData, Activity activity) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.activity = activity;
    }

    /**
     * Updates grid data and refresh grid items.
     * @param mGridData
     */
    public void setGridData(ArrayList<GridItem5> mGridData) {
        // getView reads this list; notifyDataSetChanged asks the attached view to bind its rows
        // again.
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A row is inflated and its child views are looked up only once; recycled rows reuse the
        // ViewHolder stored in the tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            
            holder.tvUser=(TextView)row.findViewById(R.id.tvUser);
            holder.tvPaymentMode=(TextView)row.findViewById(R.id.tvPaymentMode);
            holder.tvAmount=(TextView)row.findViewById(R.id.tvAmount);
            holder.tvBalanceType=(TextView)row.findViewById(R.id.tvBalanceType);
            holder.tvBank=(TextView)row.findViewById(R.id.tvBank);
            holder.tvAccountNo=(TextView)row.findViewById(R.id.tvAccountNo);
            holder.tvDate=(TextView)row.findViewById(R.id.tvDate);
            holder.tvTranNo=(TextView)row.findViewById(R.id.tvTranNo);
            holder.bttnAccept=(Button)row.findViewById(R.id.bttnAccept);
            holder.bttnReject=(Button)row.findViewById(R.id.bttnReject);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

         final GridItem5 item = mGridData.get(position);
         // Each field goes through Html.fromHtml, so markup in the server strings is rendered
         // rather than shown literally. tvDate shows getCreditid as it stands.
         holder.tvUser.setText(android.text.Html.fromHtml(item.getUsername()));
         holder.tvPaymentMode.setText(android.text.Html.fromHtml(item.getPaymentMode()));
         holder.tvAmount.setText(android.text.Html.fromHtml(item.getBalance()));
         holder.tvBalanceType.setText(android.text.Html.fromHtml(item.getDmr()));
         holder.tvBank.setText(android.text.Html.fromHtml(item.getName()));
         holder.tvAccountNo.setText(android.text.Html.fromHtml(item.getNumber()));
         holder.tvDate.setText(android.text.Html.fromHtml(item.getCreditid()));
         holder.tvTranNo.setText(android.text.Html.fromHtml(item.getTranNo()));
         
         // Listeners are set again on every bind because recycled rows would otherwise act on the
         // item they showed before.
         holder.bttnReject.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				processreq(item,"Reject");
			}
         });
         
         holder.bttnAccept.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				processreq(item,"Accept");
			}
         });
        return row;
    }
    
    /**
     * reqtype is either "Accept" or "Reject". It appears in the dialog text and becomes the status
     * sent to the server.
     */
    private void processreq(final GridItem5 item,final String reqtype)
    {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setTitle("Are you sure?");
    // For example, Accept on account 123 for 500 reads "Accept Payment Request:", then "AccountNo
    // 123", then "Amount: 500", each on its own line.
    builder.setMessage(""+reqtype+" Payment Request: \n"+"AccountNo "+item.getNumber()+
    		"\n"+"Amount: "+item.getBalance());
    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

        @SuppressLint("InflateParams")
		public void onClick(DialogInterface dialog, int id) { 
        	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        	View dialogLayout = ((Activity) mContext).getLayoutInflater().inflate(R.layout.remarks_dailog, null);
        	TextView tvDetails=(TextView)dialogLayout.findViewById(R.id.tvDetails);
        	etRemarks=(EditText)dialogLayout.findViewById(R.id.etRemarks);
        	// Because the dialog is not cancelable, only the Submit and Cancel buttons close it;
        	// Submit leaves it open until the handler sees a Success reply.
        	builder.setCancelable(false);
        	builder.setView(dialogLayout);
        	Button bttnCancel=(Button)dialogLayout.findViewById(R.id.bttnCancel);
        	Button bttnSubmit=(Button)dialogLayout.findViewById(R.id.bttnSubmit);
        	dialog1 = builder.create();
        	
        	bttnSubmit.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					SharedPrefs=mContext.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
					customProgress = CustomProgress.getInstance();
					// The progress indicator is shown on the UI thread before the request starts,
					// and the handler hides it when the reply arrives.
					customProgress.showProgress(mContext,mContext.getString(R.string.title_pleasewait),false);
					Thread thread=new Thread(new Runnable(){

						@Override
						public void run() {
							try
							{		
								// Username, password and remarks are URL-encoded as UTF-8. The
								// status appends "ed" to reqtype, so "Accept" is sent as
								// "Accepted" and "Reject" as "Rejected".
								mobile_recharge2(clsVariables.Url+"updatepayrequest.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8")+"&payid="+item.getId()+"&Remarks="+URLEncoder.encode(etRemarks.getText().toString(),"UTF-8")+"&status="+reqtype+"ed");
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							
						}
						
					});
					thread.start();
				}
        	
        	});
        	
        	bttnCancel.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Cancelling clears the remarks so the next request starts with an empty box;
					// no request is sent.
					etRemarks.getText().clear();
					dialog1.dismiss();
				} 
        		
        	});

        	
        	dialog1.show();
        } 
    });
    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    });
    builder.show();
    }
    
    /**
     * Makes a blocking GET request and reports what 1. It must run off the UI thread, because
     * network work on the main thread is rejected on Android.
     */
    private void mobile_recharge3(String url)
    {
		try
		{
            URL url1 = new URL(url);
            System.out.println("OUTPUT:............"+url.replaceAll("Password=[^&]*", "Password=****"));
            HttpURLConnection conn = (HttpURLConnection)url1.openConnection();
            conn.setRequestMethod("GET");
            
            // A status other than 200 stores "Error in request", which is not XML, so the
            // handler's parse fails and its error dialog shows the parser message instead.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            	responseMobile="Error in request";
            	handler.sendEmptyMessage(1); 
          	} 
            else
            {          	
            	BufferedInputStream in = new BufferedInputStream(conn.getInputStream());            	 	
	            InputStreamReader isr = new InputStreamReader(in);
	            BufferedReader reader = new BufferedReader(isr);
	            StringBuilder sb = new StringBuilder();
	            String str;
	            // responseMobile keeps only the last line read
	            while ((str = reader.readLine())!= null) {        
	            	sb.append(str);
	            	responseMobile= str;    		               
	            }
	            handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {   
        	// Failures also go through the handler, so the progress indicator is always hidden and
        	// the exception message is shown.
        	responseMobile=e.getMessage();
        	handler.sendEmptyMessage(1);
        } 
    }
    // what: 0 = payment request update, 1 = account form submit, 2 = bank list
    @SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
            case 0:
            	customProgress.hideProgress();
			try 
			{
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();         	  
				// The reply is parsed as a whole XML document using the platform default charset
				// for the bytes.
				Document xmlDocument = builder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
				xmlDocument.getDocumentElement().normalize();
				
				NodeList nList = xmlDocument.getElementsByTagName("data");
				// Only the first <data> element is read; a reply without one closes the progress
				// indicator and shows nothing.
				if (nList.getLength() > 0) 
				{         			
					Element element = (Element) nList.item(0);         			
					String status = getValue("status", element);
					String msg1=getValue("message", element);
					if(status.equals("Success"))
					{
						// On success the remarks dialog is closed before the result dialog, whose
						// OK button reloads the request list.
						dialog1.dismiss();
						showCustomDialog2(msg1);
					}
					else
					{
						showCustomDialog(msg1);
					}
					
				}
			} 
			catch (Exception e) {
				showCustomDialog(e.getMessage());
			}
      
            	break;
            case 1:
            	customProgress.hideProgress();
			try 
			{
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();         	  
				Document xmlDocument = builder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
				xmlDocument.getDocumentElement().normalize();
				
				NodeList nList = xmlDocument.getElementsByTagName("data");
				if (nList.getLength() > 0) 
				{         			
					Element element = (Element) nList.item(0);         			
					String status = getValue("status", element);
					String msg1=getValue("message", element);
					if(status.equals("Success"))
					{
						// Clears the form and sets both spinners back to their first entry, so the
						// form is empty for the next entry.
						etAccountname.getText().clear();
						etAccountNo.getText().clear();
						etIFSC.getText().clear();
						etBranch.getText().clear();
						spBanks.setSelection(0);
						spAccountType.setSelection(0);
						dialog1.dismiss();
						showCustomDialog2(msg1);
					}
					else
					{
						showCustomDialog(msg1);
					}
					
				}
			} 
			catch (Exception e) {
				showCustomDialog(e.getMessage());
			}                
            	break;
            case 2:
              customProgress.hideProgress();
              try{
            	  System.out.println(responseMobile);
            	  // Both lists start with a placeholder whose opcode is "0". For example, two
            	  // <Recharge> entries give worldlist [placeholder, A, B] and opcodes ["0", id1,
            	  // id2].
            	  griditem=new ArrayList<GridItem>();
          		worldlist = new ArrayList<String>();
          		GridItem item=new GridItem();
          	    item.setTitle(" - Select Bank - ");
          	    item.setOpcode("0");
          		griditem.add(item);
          		worldlist.add(" - Select Bank - ");
              try {
           	
  				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();         	  
  				Document xmlDocument = builder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
  				xmlDocument.getDocumentElement().normalize();

  				
  					NodeList nList = xmlDocument.getElementsByTagName("Recharge");

  			if (nList.getLength() > 0) 
  			{         			
  				for(int i=0;i<nList.getLength();i++)
  	 			{
  	 				Node node=nList.item(i);
  	 	             // Only element nodes are read, so text nodes between entries are skipped.
  	 	             if (node.getNodeType() == Node.ELEMENT_NODE) 
  	 	             {   	 	            	 
  	 	            	Element element = (Element) node;         			
  	     			 	GridItem item2=new GridItem();
  	     			 	String	Id = getValue("Id", element);
  	     			 	String Bank=getValue("Bank", element);

	     				item2.setTitle(Bank);
	     				item2.setOpcode(Id);

  	     			 	griditem.add(item2);
  	     			 	worldlist.add(Bank);
  	 	             }
  	 			}
  			  
  				
		    	  
		    		spBanks.setAdapter(new ArrayAdapter<String> (mContext, android.R.layout.simple_spinner_dropdown_item,worldlist));
		    		// When no entry's text equals oldareaId, getIndex returns 0 and the
		    		// placeholder stays selected.
		    		spBanks.setSelection(getIndex(spBanks,oldareaId));	 
  			  
  			}
  			else
  			{
  				Toast.makeText(mContext, "No record(s) found",Toast.LENGTH_LONG).show();
  			}
              }
              catch(Exception e)
              { 			 
                 e.printStackTrace();
              }
              }
              catch(Exception e)
              {
              	e.printStackTrace();
              }
            	break;
              }
        }
    };
    
    /**
     * Hands the URL to WebService and sends what 0 from onTaskDone after storing the reply.
     * Exceptions raised while setting up the call are routed to the same handler case.
     */
    private void mobile_recharge2(String url)
    {
		try
		{
			// query string carries the password, so only the address part is printed
			System.out.println("out:..."+url.split("\\?")[0]);
			new WebService(mContext, url, new OnTaskDoneListener() {

				@Override
				public void onTaskDone(String respo) {
					responseMobile=respo;
					handler.sendEmptyMessage(0);					
				}

				@Override
				public void onError() {
				} 
			 }).execute();
        } catch (Exception e) {   
        	responseMobile=e.getMessage();
        	handler.sendEmptyMessage(0);
        } 
    }
    
    /**
     * Same request flow as mobile_recharge3, but it reports what 2 so the reply is read as a bank
     * list.
     */
    private void mobile_recharge4(String url)
    {
		try
		{
            URL url1 = new URL(url);
            System.out.println("OUTPUT:............"+url.replaceAll("Password=[^&]*", "Password=****"));
            HttpURLConnection conn = (HttpURLConnection)url1.openConnection();
            conn.setRequestMethod("GET");
            
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            	responseMobile="Error in request";
            	handler.sendEmptyMessage(2); 
          	} 
            else
            {          	
	            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		        String output;
		        StringBuilder sb = new StringBuilder();
		    
		        // responseMobile keeps only the last line read
		        while ((output = in.readLine()) != null)
		        { 
		            sb.append(output);
		            responseMobile=output;
		            
		        }
	            handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {   
        	responseMobile=e.getMessage();
        	handler.sendEmptyMessage(2);
        } 
    }
    
    /**
     * Returns the first position whose item text equals myString exactly, and 0 when nothing
     * matches or the spinner is empty.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        for (int i=0;i<spinner.getCount();i++){
            String item = spinner.getItemAtPosition(i).toString();
          if (item.equals(myString)){
          		return i;
           
          	}
        } 

        return 0;
      }
    
    private static String getValue(String tag, Element element) {
		// Takes the first child of the first element with this tag. If the tag is missing, item(0)
		// returns null and this line throws, which the handler's catch reports.
		NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
		Node node =nodes.item(0);
		// An empty element has no child node, so it yields "" rather than null.
		return (node !=null)?node.getNodeValue():"";
	}
    
    private void showCustomDialog(String msg) {
	    ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
	    // The activity content view is passed only for layout parameters; attachToRoot is false,
	    // so the dialog owns the inflated view.
	    View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);
	    TextView tvDialogText=(TextView)dialogView.findViewById(R.id.tvDialogText);
	    tvDialogText.setText(msg);
	    Button buttonOk=(Button)dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The listener is attached after show(), which is safe because dialogView already belongs
        // to this dialog.
        buttonOk.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
			}
        	
        });
	}
    
    private void showCustomDialog2(String msg) {
	    ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
	    View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);
	    TextView tvDialogText=(TextView)dialogView.findViewById(R.id.tvDialogText);
	    tvDialogText.setText(msg);
	    Button buttonOk=(Button)dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Opens UserPaymentRequest again and finishes the current activity, so the list is
				// shown fresh after a successful update.
				Intent inn = new Intent(mContext,
				UserPaymentRequest.class);
				mContext.startActivity(inn);
				((Activity) mContext).finish();
			}
        	
        });
	}

    /**
     * Holds the row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {	
    	TextView tvUser, tvPaymentMode,tvAmount,tvBalanceType,tvBank,tvAccountNo,tvDate,tvTranNo;
    	Button bttnAccept,bttnReject;
    }
}
