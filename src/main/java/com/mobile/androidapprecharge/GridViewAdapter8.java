/*
 * Shows each GridItem8 as a row of name, bank, account and IFSC with a transfer button and a
 * delete button. Transfer starts TransferMoney with the row's details as extras built by
 * beneIntent. Delete remembers the row in deleteItem, shows a progress dialog and, on a worker
 * thread, sends the stored credentials, sender data and the row's id through WebService; the reply
 * text lands in responseMobile and message 0 goes to handler. The handler hides the progress,
 * reads status and message from the XML reply, and then either opens DeleteBene for the remembered
 * row or shows the message in a dialog.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.TextView;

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

public class GridViewAdapter8 extends ArrayAdapter<GridItem8> {
    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem8> mGridData;
    Activity activity;
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    String responseMobile = "";
    /**
     * The row whose delete request is pending; a second delete tapped before the reply arrives
     * replaces it, and the reply then opens DeleteBene for the later row.
     */
    GridItem8 deleteItem;

    public GridViewAdapter8(Context mContext, int layoutResourceId, ArrayList<GridItem8> mGridData, Activity activity) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) row.findViewById(R.id.tvName);
            holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
            holder.tvAccountNo = (TextView) row.findViewById(R.id.tvAccountNo);
            holder.tvIFSC = (TextView) row.findViewById(R.id.tvIFSC);
            holder.bttnTransfer = (Button) row.findViewById(R.id.bttnTransfer);
            holder.bttnDelete = (Button) row.findViewById(R.id.bttnDelete);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Declared final so the click listeners below capture this row's item; both listeners are
        // replaced on each bind, so a recycled row never acts on an earlier item.
        final GridItem8 item = mGridData.get(position);
        holder.tvName.setText(item.getName());
        holder.tvBank.setText(item.getBank());
        holder.tvAccountNo.setText(item.getAccount());
        holder.tvIFSC.setText(item.getIfsc());

        holder.bttnTransfer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(beneIntent(TransferMoney.class, item));
            }
        });

        holder.bttnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteItem = item;
                SharedPrefs = mContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(mContext, mContext.getString(R.string.title_pleasewait), false);
                // The request is built and started off the UI thread; a missing stored value makes
                // URLEncoder.encode throw, and that exception is only printed, so no message
                // reaches the handler.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            deletebene(clsVariables.Url + "deletebene.aspx?UserName="
                                    + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                    + "&senderid=" + SharedPrefs.getString("senderid", null)
                                    + "&mobile=" + URLEncoder.encode(SharedPrefs.getString("sendermobile", null), "UTF-8")
                                    + "&beneid=" + URLEncoder.encode(item.getId(), "UTF-8"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        return row;
    }

    /**
     * Packs name, bank, IFSC, account and id into an Intent for the given screen, so TransferMoney
     * and DeleteBene receive the same extras keys.
     */
    private Intent beneIntent(Class<?> cls, GridItem8 item) {
        Intent intent = new Intent(mContext, cls);
        intent.putExtra("name", item.getName());
        intent.putExtra("bank", item.getBank());
        intent.putExtra("ifsc", item.getIfsc());
        intent.putExtra("account", item.getAccount());
        intent.putExtra("id", item.getId());
        return intent;
    }

    private void deletebene(String url) {
        try {
            // Only a completed task reaches the handler, because onError posts nothing. If
            // constructing or starting the task throws, the exception text is kept as the reply,
            // and parsing it in the handler fails into the error dialog.
            new WebService(mContext, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String response) {
                    responseMobile = response;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                }
            }).execute();
        } catch (Exception e) {
            responseMobile = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the adapter, and its dialogs and activity starts happen there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        // The reply is parsed from its bytes in the platform default charset; only
                        // the first <data> element is read, and a reply without one just closes
                        // the progress dialog.
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Element element = (Element) nList.item(0);
                            String status = getValue("status", element);
                            String message = getValue("message", element);
                            // Only the exact, case-sensitive text Success counts as success; any
                            // other status shows the server's message instead.
                            if (status.equals("Success")) {
                                mContext.startActivity(beneIntent(DeleteBene.class, deleteItem));
                            } else {
                                showCustomDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Returns the text of the first child of the first tag element under element, or "" when that
     * element is empty; a missing tag makes item(0) null and throws, which the handler's catch
     * turns into a dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return (node != null) ? node.getNodeValue() : "";
    }

    private void showCustomDialog(String msg) {
        // The dialog uses the Activity. The content view is passed only as the parent for layout
        // parameters, since attachToRoot is false, and the Ok button just dismisses the dialog.
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(msg);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    static class ViewHolder {
        TextView tvName, tvBank, tvAccountNo, tvIFSC;
        Button bttnTransfer, bttnDelete;
    }
}
