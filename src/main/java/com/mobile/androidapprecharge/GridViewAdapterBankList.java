/*
 * Shows one row per bank with its name and edit and delete icons, and sends the edit or delete to
 * the server. Edit opens a dialog whose Update button builds an updatebank.aspx URL on a new
 * thread and passes it to mobile_recharge3. Delete asks for confirmation and then calls
 * mobile_recharge2 with a deletebank.aspx URL. Each path stores the reply in responseMobile and
 * posts a message code to handler: 0 for delete, 1 for update, 2 for an area list. On status
 * "Success" the handler calls showCustomDialog2, which reopens BankList and finishes the current
 * activity. The edit dialog, its name field and the progress indicator are fields that each click
 * overwrites, so the handler always acts on the most recent ones.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressWarnings("deprecation")
public class GridViewAdapterBankList extends ArrayAdapter<GridItem5> {
	/**
	 * Must be an Activity, because getView and showCustomDialog2 cast it to one.
	 */
	private Context mContext;
	private int layoutResourceId;
	private ArrayList<GridItem5> mGridData = new ArrayList<GridItem5>();
	/**
	 * Raw server reply, written by the request callbacks and read by handler after the matching
	 * message is posted.
	 */
	String responseMobile = "";
	SharedPreferences SharedPrefs;
	CustomProgress customProgress;
	String AreaName = "";
	String AreaId;
	TextView tvDetails;
	EditText etName;
	Spinner etspArea;
	AlertDialog dialog;
	/**
	 * griditem and worldlist are rebuilt together in handler case 2, so the same index in each
	 * refers to the same area.
	 */
	ArrayList<GridItem> griditem;
    ArrayList<String> worldlist;
    Activity activity;

	public GridViewAdapterBankList(Context mContext, int layoutResourceId,
			ArrayList<GridItem5> mGridData,Activity activity) {
		super(mContext, layoutResourceId, mGridData);
		this.layoutResourceId = layoutResourceId;
		this.mContext = mContext;
		this.mGridData = mGridData;
		this.activity = activity;
	}

	/**
	 * Swaps the list that getView reads from and asks the view to redraw.
	 */
	public void setGridData(ArrayList<GridItem5> mGridData) {
		this.mGridData = mGridData;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row already holds its ViewHolder in its tag, so views are looked up only when
		// a row is first inflated.
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) row.findViewById(R.id.tvName);
			holder.bttnEdit = (ImageView) row.findViewById(R.id.bttnEdit);
			holder.bttnDelete = (ImageView) row.findViewById(R.id.bttnDelete);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		final GridItem5 item = mGridData.get(position);
		// The name may hold HTML markup, which Html.fromHtml renders as styled text.
		holder.tvName.setText(Html.fromHtml(item.getName()));
		// Final copy of the holder so the click listeners below can read the row's text.
		final ViewHolder rowHolder = holder;

		holder.bttnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				LayoutInflater inflater= ((Activity) mContext).getLayoutInflater();
	            View dialogView = inflater.inflate(R.layout.bank_edit, null);
	            // These views go into adapter fields, so opening another edit dialog replaces the
	            // ones handler case 1 clears and dismisses.
	            tvDetails= (TextView)dialogView.findViewById(R.id.tvDetails);
	            etName=(EditText)dialogView.findViewById(R.id.etName);
	            // With cancelling off, the dialog closes only through Cancel or a successful
	            // update.
	            builder.setCancelable(false);
    			// Both views get the rendered row text rather than the raw HTML name.
    			tvDetails.setText(rowHolder.tvName.getText().toString());
    			etName.setText(rowHolder.tvName.getText().toString());
	            
	            SharedPrefs = mContext.getSharedPreferences("MyPrefs", mContext.MODE_PRIVATE);
	            builder.setView(dialogView);
	            
	            Button bttnUpdate = (Button) dialogView.findViewById(R.id.bttnUpdate);
	            Button bttnCancel = (Button) dialogView.findViewById(R.id.bttnCancel);

				dialog = builder.create();
				bttnUpdate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						SharedPrefs = mContext.getSharedPreferences("MyPrefs", mContext.MODE_PRIVATE);
						// The progress indicator stays visible until handler hides it when a reply
						// message arrives.
						customProgress = CustomProgress.getInstance();
						customProgress.showProgress(mContext, mContext.getString(R.string.title_pleasewait), false);
						// The request is built off the UI thread. Any exception, such as a missing
						// Username preference making URLEncoder.encode get null, is only printed
						// and posts no handler message.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Records the row being updated in a static field that every
									// adapter instance shares.
									index2=position;
							         String urlQuery=clsVariables.Url;
							         // User name, password and new name are URL-encoded; the
							         // numeric item id is appended as is.
							         String strPath=urlQuery+"updatebank.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8")+
							        		 "&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8")+"&BankName="+URLEncoder.encode(etName.getText().toString(), "UTF-8")+
							        		 "&Id="+item.getId();
							         mobile_recharge3(strPath);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}).start();
					}
				});
				bttnCancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					dialog.dismiss();	
					}});
				dialog.show();
			}
		});
		
		holder.bttnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Confirmation dialog. Only "Yes" sends the delete; "No" just cancels the dialog.
				new AlertDialog.Builder(mContext)
	            .setTitle("Are you sure?")
	            .setMessage("Want to delete bank: "+item.getName())
	            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	 SharedPrefs = mContext.getSharedPreferences("MyPrefs", mContext.MODE_PRIVATE);
	     				 customProgress = CustomProgress.getInstance();
	     				 customProgress.showProgress(mContext, mContext.getString(R.string.title_pleasewait), false);
	     				 new Thread(new Runnable() {
	     					@Override
	     				 	public void run() {
	     						try { 
	     							// Records the row being deleted in the shared static index.
	     							index=position;
	     				            String urlQuery=clsVariables.Url;
	     				            String strPath=urlQuery+"deletebank.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8")+
	     				            	"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8")+"&Id="+item.getId();
	     				           mobile_recharge2(strPath);
	     						} catch (Exception ex) {
	     							ex.printStackTrace();
	     						}
	     					}
	     				}).start();
	                }
	            })
	            .setNegativeButton("No", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) { 
	                    dialog.cancel();
	                }
	            })
	            .show();
			}
		});
		
		return row;
	}

	/**
	 * Caches a row's views; only tvName, bttnEdit and bttnDelete are assigned in getView.
	 */
	static class ViewHolder {
		TextView tvName, tvMobile, tvArea;
		ImageView bttnEdit, bttnDelete;
	}
	
	
	/**
	 * Sends the update URL through WebService and posts message 1 once the reply arrives. onError
	 * posts nothing, so the progress indicator stays up.
	 */
	private void mobile_recharge3(String strpath){
		try{
			 new WebService(mContext, strpath, new OnTaskDoneListener() {
                 @Override
                 public void onTaskDone(String responseMobile_) {
                   responseMobile=responseMobile_;
                   handler.sendEmptyMessage(1);
                 }

                 @Override
                 public void onError() {
            
                 }
             }).execute();
		}catch(Exception ex){
			// If construction or execute throws, the exception message becomes the reply, so the
			// handler shows it as an error.
			this.responseMobile=ex.getMessage();
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Same as mobile_recharge3 but posts message 0, so the reply goes through the delete branch.
	 */
	private void mobile_recharge2(String strpath){
		try{
			 new WebService(mContext, strpath, new OnTaskDoneListener() {
                 @Override
                 public void onTaskDone(String responseMobile_) {
                   responseMobile=responseMobile_;
                   handler.sendEmptyMessage(0);
                 }

                 @Override
                 public void onError() {
            
                 }
             }).execute();
		}catch(Exception ex){
			this.responseMobile=ex.getMessage();
			handler.sendEmptyMessage(0);
		}
	}

	// Parses a server response with DOCTYPE declarations and entity expansion turned off
	private static Document parseXml(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// Some parsers reject this feature; the exception is ignored and entity expansion is
			// still turned off below.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception ignored) {
		}
		factory.setExpandEntityReferences(false);
		// getBytes uses the platform default charset. A null reply throws here, and every handler
		// branch catches that.
		return factory.newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter, which lets it touch views.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Document doc;
			String status="";
			Element e;
            switch (msg.what) {
                // Delete reply. Expects a data element holding status and message; if there is
                // none, only the progress indicator is hidden.
                case 0 :
                	customProgress.hideProgress();
                    try {
						 doc = parseXml(responseMobile);
						 doc.getDocumentElement().normalize();
						NodeList n = doc.getElementsByTagName("data");
			            if(n.getLength()>0)
			            {
			                 e = (Element) n.item(0);
			                 status= getValue("status",e);
			                 String message= getValue("message",e);
			                 // Case-sensitive: "success" takes the error dialog path.
			                 if (status.equals("Success"))
			                 {
			                	 showCustomDialog2(message);
			                 }else
			                 {
			                	 showCustomDialog(message);
			                 }
			            }
					} catch (Exception ex) {
						showCustomDialog(ex.getMessage());
					}
                    break;
                // Update reply. On success it clears the name field and dismisses the edit dialog
                // before showing the message that reopens BankList.
                case 1 :
                	customProgress.hideProgress();
                    try {
						 doc = parseXml(responseMobile);
						 doc.getDocumentElement().normalize();
						NodeList n = doc.getElementsByTagName("data");
			            if(n.getLength()>0)
			            {
			                 e = (Element) n.item(0);
			                 status= getValue("status",e);
			                 String message= getValue("message",e);
			                 if (status.equals("Success"))
			                 {
			                	 etName.getText().clear();
			                	 dialog.dismiss();
			                	 showCustomDialog2(message);
			                 }else
			                 {
			                	 showCustomDialog(message);
			                 }
			            }
					} catch (Exception ex) {
						showCustomDialog(ex.getMessage());
					}
                    break;
                // Area list reply, whose Recharge elements each carry an Id and an Area.
                case 2 :
                	customProgress.hideProgress();
                	try
        			{
                		System.out.println(responseMobile);
        				griditem =new ArrayList<GridItem>();
        	        	worldlist =new ArrayList<String>();
        				GridItem demoItem = new GridItem();
        				// Placeholder entry with code "0" at position 0, so real areas start at
        				// index 1.
        				demoItem.setTitle(" - Select Area - ");
        				demoItem.setOpcode("0");
        				griditem.add(demoItem);
        				worldlist.add(" - Select Area - ");
        		            try 
        					{
        							doc = parseXml(responseMobile);
        							doc.getDocumentElement().normalize();
        							NodeList nodes = doc.getElementsByTagName("Recharge");
        					        if(nodes.getLength()>0)
        					        {
        							for (int iteration = 0; iteration<nodes.getLength(); iteration++)
        		                    {
        		                        Node node = nodes.item(iteration);
        		                        if (node.getNodeType() == Node.ELEMENT_NODE) 
        		                        {
        		                        	e = (Element) node;
        		                        	GridItem blogItem_ = new GridItem();
        				        			String CarrierId= getValue("Id",e);
        				        			String CarrierOpName= getValue("Area",e);
        				        			blogItem_.setTitle(CarrierOpName);
        				        			blogItem_.setOpcode(CarrierId);
        				        			griditem.add(blogItem_);
        				        			worldlist.add(CarrierOpName);
        		                        }
        		                    }
        					        etspArea.setAdapter(new ArrayAdapter<String>(mContext, 
        						          android.R.layout.simple_spinner_dropdown_item, worldlist));
        					        etspArea.setSelection(getIndex(etspArea, oldareaId));
        					        // Leaves the switch once the spinner is filled, skipping the
        					        // outer break.
        					        break;
        				        }
        					        else
        					        	Toast.makeText(mContext, "No record(s) found", Toast.LENGTH_LONG).show();
        		            } catch (Exception ex) {
        			            ex.printStackTrace();
        			        } 
                	} catch (Exception ex) {
			            ex.printStackTrace();
			        }
                    break;
            }
        }
    };
    
    /**
     * Blocking GET, so it must run off the UI thread; every outcome posts message 2.
     */
    private void mobile_recharge4(String strpath){
		try{
			final URL url = new URL(strpath);
            final HttpURLConnection conn;
            // Masks the password before logging: "...&Password=abc&BankName=x" prints as
            // "...&Password=****&BankName=x".
            System.out.println("OUTPUT:............"+strpath.replaceAll("Password=[^&]*", "Password=****"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                final InputStreamReader isr = new InputStreamReader(in);
                final BufferedReader br = new BufferedReader(isr);
                final StringBuilder result = new StringBuilder();
                String line;

                // result gathers every line, but responseMobile is left holding only the last line
                // read.
                while ((line = br.readLine()) != null) {   // Read line by line
                    result.append(line);
                    responseMobile=line;
                }
                handler.sendEmptyMessage(2);
            } else {
            	// A non-200 status also reaches case 2, where this text fails to parse and the
            	// exception is printed.
            	responseMobile="Error in request";
            	handler.sendEmptyMessage(2);
            }
		}catch(Exception ex){
			this.responseMobile=ex.getMessage();
			handler.sendEmptyMessage(2);
		}
	}
    
    /**
     * Returns the position of the first spinner item whose text equals myString, else 0. For ["-
     * Select Area -", "North", "South"], "South" gives 2 and "East" gives 0.
     */
    private int getIndex(Spinner spinner, String myString)
	{
		int index = 0;
		 for (int i=0;i<spinner.getCount();i++)
		 {
			 if (spinner.getItemAtPosition(i).toString().equals(myString))
			  {
				 index = i;
				 break;
			  }
		 }
		 return index;
	}
    
	private static String getValue(String tag, Element element) {
    	// Reads the first element with this tag. If the tag is absent, item(0) is null and a
    	// NullPointerException reaches the caller's catch.
    	NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
    	Node node = nodes.item(0);
        // An empty element has no child node and yields "".
        if(node!=null)
        {
    		return node.getNodeValue();
        }
        else
        	return "";
    }
	
	/**
	 * Static, so these values are shared by every instance of the adapter; oldareaId is the area
	 * text that case 2 preselects.
	 */
	static int index=-1, index3=-1, index2=-1;
	static String shopid="", oldareaId="";
	
	private void showCustomDialog(String msg) {
		// The content view is used only as the inflate parent for layout parameters; the dialog
		// view is not attached to it.
		ViewGroup viewGroup = activity.findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);
		TextView tv=(TextView)dialogView.findViewById(R.id.tvDialogText);
		tv.setText(msg);
		Button buttonOk = dialogView.findViewById(R.id.buttonOk);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Same dialog as showCustomDialog, but OK also starts BankList and finishes the current
	 * activity, so the list reloads with the change.
	 */
	private void showCustomDialog2(String msg) {
		ViewGroup viewGroup = activity.findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);
		TextView tv=(TextView)dialogView.findViewById(R.id.tvDialogText);
		tv.setText(msg);
		Button buttonOk = dialogView.findViewById(R.id.buttonOk);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		buttonOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				Intent in=new Intent(mContext, BankList.class);
				mContext.startActivity(in);
				
				Activity activ=(Activity) mContext;
				activ.finish();
			}
		});
	}
}
