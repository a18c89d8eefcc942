/*
 * Lists saved bank account records and lets the user edit or delete each one through remote pages,
 * then reports the server's answer. getView fills each row from a GridItem5 and wires two buttons.
 * Edit opens a dialog filled from the row's text views, loads the bank list on a background thread
 * into the bank spinner, and Update sends the edited fields. Delete asks for confirmation, then
 * sends the record id. Each of the three requests stores its reply in the shared responseMobile
 * field and posts a code (0 delete, 1 update, 2 bank list) to the handler, which parses the XML on
 * the handler's thread; on success the OK button reopens the list screen.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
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

/**
 * Dialog widgets, the progress indicator and the chosen bank and account type live in instance
 * fields shared by every row, so the handler always acts on the edit dialog opened most recently.
 */
public class GridViewAdapterBankDetailList extends ArrayAdapter<GridItem5> {
    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem5> mGridData = new ArrayList<GridItem5>();
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    /**
     * Holds the text of the most recent reply; the handler parses whatever is stored here when it
     * processes its message.
     */
    String responseMobile = "";
    EditText etAccountname, etAccountNo, etIFSC, etBranch;
    Spinner spAccountType,spBanks;
    /**
     * Usertype holds the last real account type picked; BankId and BankName come from griditem at
     * the position picked in the bank spinner.
     */
    String Usertype = "",BankName="",BankId;
    AlertDialog dialog;
    TextView tvDetails;
    /**
     * Bank name and account type of the row being edited, used to preselect both spinners; being
     * static, they are shared by every instance of the adapter.
     */
    static String oldareaId = "";
    static String oldAccounttype = "";
    /**
     * Set to the row position just before the delete, update and bank-list requests respectively.
     */
    static int index = -1;
    static int index2 = -1;
    static int index3 = -1;
    static String shopid = "";
    /**
     * Account type choices; position 0 is a placeholder that the account type listener ignores.
     */
    static final String[] administrator = new String[]{" - Select AccountType - ", "Current", "Saving"};
    ArrayAdapter<String> adapter,adapter1;
    /**
     * griditem and worldlist are filled in the same order, so position i in the bank spinner
     * (built from worldlist) matches griditem.get(i); position 0 in both is the placeholder with
     * opcode "0".
     */
    ArrayList<GridItem> griditem;
    ArrayList<String> worldlist;
    Activity activity;

    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Delete reply: expects a data element holding status and message; "Success" shows
                // the dialog that reopens the list, any other status shows the message. With no
                // data element only the progress is hidden.
                case 0:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                        InputSource inStream = new InputSource();
                        inStream.setByteStream(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(inStream);
                        doc.getDocumentElement().normalize();

                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            Element element = (Element) nodeList.item(0);
                            String status = getValue("status", element);
                            String Message = getValue("message", element);

                            if(status.equals("Success")){
                                showCustomDialog2(Message);
                            } else {
                                showCustomDialog(Message);
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures, including a missing status or message tag, are reported
                        // in the plain dialog.
                        showCustomDialog(e.getMessage());
                    }
                    break;
                // Update reply: on success the form is cleared, both spinners go back to the
                // placeholder and the edit dialog is closed before the success dialog appears.
                case 1:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                        InputSource inStream = new InputSource();
                        inStream.setByteStream(new ByteArrayInputStream(responseMobile.getBytes()));
                        Document doc = db.parse(inStream);
                        doc.getDocumentElement().normalize();

                        NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            Element element = (Element) nodeList.item(0);
                            String status = getValue("status", element);
                            String Message = getValue("message", element);

                            if (status.equals("Success")) {
                                etAccountname.getText().clear();
                                etAccountNo.getText().clear();
                                etIFSC.getText().clear();
                                etBranch.getText().clear();

                                spBanks.setSelection(0);
                                spAccountType.setSelection(0);

                                dialog.dismiss();
                                showCustomDialog2(Message);
                            } else {
                                showCustomDialog(Message);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }

                    break;

                // Bank list reply: each Recharge element adds its Id as opcode and its Bank as
                // title after the placeholder. Example: two Recharge elements give three entries,
                // and picking position 2 sets BankId to the second element's Id.
                case 2:
                    customProgress.hideProgress();
                    try {
                        System.out.println(responseMobile);
                        griditem = new ArrayList<GridItem>();
                        worldlist = new ArrayList<String>();

                        GridItem item = new GridItem();
                        item.setTitle(" - Select Area - ");
                        item.setOpcode("0");
                        griditem.add(item);
                        worldlist.add(" - Select Area - ");

                        try {
                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                            InputSource inStream = new InputSource();
                            inStream.setByteStream(new ByteArrayInputStream(responseMobile.getBytes()));
                            Document doc = db.parse(inStream);
                            doc.getDocumentElement().normalize();

                            NodeList nodeList = doc.getElementsByTagName("Recharge");
                            if (nodeList.getLength() > 0) {
                                for (int i = 0; i < nodeList.getLength(); i++) {
                                    Node node = nodeList.item(i);
                                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                                        Element element = (Element) node;
                                        GridItem item2 = new GridItem();
                                        String id = getValue("Id", element);
                                        String Area = getValue("Bank", element);
                                        item2.setTitle(Area);
                                        item2.setOpcode(id);
                                        griditem.add(item2);
                                        worldlist.add(Area);
                                    }
                                }

                                // The spinner adapter is set only after every row is collected,
                                // then the bank shown in the edited row is preselected by name; an
                                // unmatched name leaves position 0.
                                spBanks.setAdapter(new ArrayAdapter<>(mContext,
                                        android.R.layout.simple_spinner_dropdown_item,
                                        worldlist));

                                spBanks.setSelection(getIndex(spBanks, oldareaId));
                            } else {
                                // if no records found
                                Toast.makeText(mContext, "No record(s) found", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // When parsing fails the raw reply text is shown as a toast.
                            Toast.makeText(mContext, responseMobile, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    /**
     * The context must be an Activity, since getView and the edit dialog cast it to get a layout
     * inflater; activity supplies the content root for the message dialogs.
     */
    public GridViewAdapterBankDetailList(Context mContext, int layoutResourceId,
                         ArrayList<GridItem5> mGridData,Activity activity) {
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
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A new row is inflated only when no recycled view is given; its ViewHolder is kept in the
        // view tag so later binds skip the findViewById calls.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.tvBank = row.findViewById(R.id.tvBank);
            holder.tvAccountType = row.findViewById(R.id.tvAccountType);
            holder.tvAccountName = row.findViewById(R.id.tvAccountName);
            holder.tvAccountNo= row.findViewById(R.id.tvAccountNo);
            holder.tvIFSC= row.findViewById(R.id.tvIFSC);
            holder.tvBranch= row.findViewById(R.id.tvBranch);
            holder.bttnEdit = row.findViewById(R.id.bttnEdit);
            holder.bttnDelete = row.findViewById(R.id.bttnDelete);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Field mapping: name is the bank, dmr the account type, username the account name, number
        // the account number, creditid the IFSC code and balance the branch. Each passes through
        // Html.fromHtml, so markup inside the values is rendered.
        final GridItem5 item = mGridData.get(position);
        holder.tvBank.setText(Html.fromHtml(item.getName()));
        holder.tvAccountType.setText(Html.fromHtml(item.getDmr()));
        holder.tvAccountName.setText(Html.fromHtml(item.getUsername()));
        holder.tvAccountNo.setText(Html.fromHtml(item.getNumber()));
        holder.tvIFSC.setText(Html.fromHtml(item.getCreditid()));
        holder.tvBranch.setText(Html.fromHtml(item.getBalance()));
        // Listeners are reattached on every bind, so a recycled row's buttons always act on the
        // item currently shown and read that row's text views at click time.
        final ViewHolder finalHolder = holder;
        holder.bttnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The row's displayed bank and account type are saved so the spinners can be
                // preselected once their choices exist.
                oldareaId = finalHolder.tvBank.getText().toString();
                oldAccounttype = finalHolder.tvAccountType.getText().toString();

                AlertDialog.Builder alertDialogBuilder  = new AlertDialog.Builder(mContext);
                // A fresh dialog view is inflated per click and its widgets replace the shared
                // fields, which the handler later reads.
                View dialogView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.bank_details_edit, null);

                tvDetails = dialogView.findViewById(R.id.tvDetails);
                etAccountname = dialogView.findViewById(R.id.etAccountname);
                etAccountNo = dialogView.findViewById(R.id.etAccountNo);
                etIFSC = dialogView.findViewById(R.id.etIFSC);
                etBranch = dialogView.findViewById(R.id.etBranch);
                spAccountType = (Spinner) dialogView.findViewById(R.id.spAccountType);
                spBanks = (Spinner) dialogView.findViewById(R.id.spBanks);

                alertDialogBuilder.setCancelable(false);

                adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, administrator);
                adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                spAccountType.setAdapter(adapter);
                spAccountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Choosing the placeholder leaves Usertype unchanged, so it keeps the
                        // value from the preselection or an earlier pick.
                        if (!adapterView.getItemAtPosition(position).toString().equals(" - Select AccountType - ")) {
                            System.out.println("Usertype: " + adapterView.getItemAtPosition(position).toString());
                            Usertype = adapterView.getItemAtPosition(position).toString();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                spBanks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Relies on griditem matching the spinner order; this listener only has
                        // items to report after the bank list reply has set the adapter.
                        BankId = griditem.get(position).getOpcode();
                        BankName= griditem.get(position).getTitle();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // Preselects the row's account type by text, for example "Current" gives position
                // 1; an unmatched text gives the placeholder.
                spAccountType.setSelection(getIndex(spAccountType, oldAccounttype));

                tvDetails.setText(finalHolder.tvAccountName.getText().toString());
                etAccountname.setText(finalHolder.tvAccountName.getText().toString());
                etAccountNo.setText(finalHolder.tvAccountNo.getText().toString());
                etIFSC.setText(finalHolder.tvIFSC.getText().toString());
                etBranch.setText(finalHolder.tvBranch.getText().toString());

                // The stored Username and Password are sent with every request built in this
                // class.
                SharedPrefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(mContext, mContext.getString(R.string.title_pleasewait), false);
                // The bank list is fetched off the main thread; its reply reaches the handler as
                // code 2 and fills spBanks.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            index3 = position;
                            mobile_recharge4(clsVariables.Url + "banklist.aspx?UserName=" +
                                    URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                alertDialogBuilder.setView(dialogView);

                final Button bttnUpdate = (Button) dialogView.findViewById(R.id.bttnUpdate);
                final Button bttnCancel = (Button) dialogView.findViewById(R.id.bttnCancel);

                // The dialog is created before the button listeners are attached and kept in a
                // field so Cancel and the handler's update branch can dismiss it.
                dialog = alertDialogBuilder.create();

                bttnUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPrefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        customProgress = CustomProgress.getInstance();
                        customProgress.showProgress(mContext, mContext.getString(R.string.title_pleasewait), false);
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    index2 = position;
                                    // Sends the edited fields with the row item's id; AccountType
                                    // and Bankid are appended as they are, the text fields are
                                    // URL-encoded.
                                    mobile_recharge3(clsVariables.Url + "updatebankdetails.aspx?UserName=" +
                                            URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8") + "&Password=" +
                                            URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8") + "&AccountName=" +
                                            URLEncoder.encode(etAccountname.getText().toString(), "UTF-8") + "&AccountType=" +
                                            Usertype + "&Bankid=" +
                                            BankId + "&AccountNo=" +
                                            URLEncoder.encode(etAccountNo.getText().toString(), "UTF-8") + "&IFSCode=" +
                                            URLEncoder.encode(etIFSC.getText().toString(), "UTF-8")+"&id="+
                                            item.getId()+"&Branch="+URLEncoder.encode(etBranch.getText().toString(), "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });

                bttnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Asks for confirmation naming the account holder before any request is made; "No" only
        // closes the prompt.
        holder.bttnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle("Are you sure?")
                        .setMessage("Want to delete bank details: "+item.getUsername())
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPrefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                customProgress = CustomProgress.getInstance();
                                customProgress.showProgress(mContext, mContext.getString(R.string.title_pleasewait), false);
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            index = position;
                                            // Deletion identifies the record only by the row
                                            // item's id plus the stored credentials.
                                            mobile_recharge2(clsVariables.Url + "deletebankdetails.aspx?UserName=" +
                                                    URLEncoder.encode(SharedPrefs.getString("Username", null),"UTF-8")+"&Password="+
                                                    URLEncoder.encode(SharedPrefs.getString("Password", null),"UTF-8")+"&id="+item.getId());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
        return row;
    }

    /**
     * Caches a row's views; the edit and delete controls are ImageViews that act as buttons.
     */
    static class ViewHolder {
        TextView tvBank;
        TextView tvAccountType;
        TextView tvAccountName;
        TextView tvAccountNo;
        TextView tvIFSC;
        TextView tvBranch;
        ImageView bttnEdit;
        ImageView bttnDelete;
    }

    /**
     * The reply is stored before code 0 is posted so the handler sees it. onError posts nothing.
     * If creating or running the request throws, the exception message is stored as the reply and
     * code 0 is still posted, so the handler hides the progress.
     */
    private void mobile_recharge2(String url) {
        try {
            new WebService(mContext, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    responseMobile = response;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {}
            }).execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Same pattern as the delete request, with code 1 for the update branch of the handler.
     */
    private void mobile_recharge3(String url) {
        try {
            // the password is masked before the URL is logged
            System.out.println("out:..." + url.replaceAll("Password=[^&]*", "Password=***"));
            new WebService(mContext, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    responseMobile = response;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {}
            }).execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Same pattern, with code 2 so the handler fills the bank spinner.
     */
    private void mobile_recharge4(String url) {
        try {
            new WebService(mContext, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    responseMobile = response;
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onError() {}
            }).execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Scans the spinner's items in order and returns the first whose text equals myString, for
     * example "Saving" in the account type list gives 2; with no match it returns 0, the
     * placeholder.
     */
    private int getIndex(Spinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(myString)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Returns the text of the first child of the first descendant named tag, or an empty string
     * when that element has no children. If the tag is absent, item(0) is null and the call
     * throws, which the caller's catch handles.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return ((node != null) ? node.getNodeValue() : "");
    }

    /**
     * Shows the message in the my_dialog layout; the content root is passed only for layout
     * parameters, and OK just closes the dialog.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvText = dialogView.findViewById(R.id.tvDialogText);
        tvText.setText(msg);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setView(dialogView);

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Same dialog as showCustomDialog, but OK also opens BankDetalisList and finishes the current
     * activity so the list is shown again with fresh data.
     */
    private void showCustomDialog2(String msg) {
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvText = dialogView.findViewById(R.id.tvDialogText);
        tvText.setText(msg);

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
        builder.setView(dialogView);

        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent j = new Intent(mContext, BankDetalisList.class);
                mContext.startActivity(j);
                ((Activity)mContext).finish();
            }
        });
    }
}
