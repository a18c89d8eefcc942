/*
 * Turns each GridItem10 in a list into one row of an adapter view, writing its account, bank,
 * amount, status and reference values into labeled TextViews. getView inflates a row only when the
 * view offers no recycled one, and caches that row's TextViews in a ViewHolder kept in its tag, so
 * later calls just rebind text. setGridData swaps the list getView reads from and asks the
 * attached view to redraw.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GridViewAdapter10 extends ArrayAdapter<GridItem10> {
    private Context mContext;
    private int layoutResourceId;
    /**
     * List read by getView; it starts as the same list handed to the superclass.
     */
    private ArrayList<GridItem10> mGridData;

    public GridViewAdapter10(Context mContext, int layoutResourceId, ArrayList<GridItem10> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
    }

    public void setGridData(ArrayList<GridItem10> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // No recycled row: inflate with attachToRoot false, since the adapter view adds the row
        // itself, and look up every TextView once.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.tvAccountName = (TextView) row.findViewById(R.id.tvAccountName);
            holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
            holder.tvAccountNo = (TextView) row.findViewById(R.id.tvAccountNo);
            holder.tvIFSC = (TextView) row.findViewById(R.id.tvIFSC);
            holder.tvTransType = (TextView) row.findViewById(R.id.tvTransType);
            holder.tvAmount = (TextView) row.findViewById(R.id.tvAmount);
            holder.tvTotalAmount = (TextView) row.findViewById(R.id.tvTotalAmount);
            holder.tvCommAmt = (TextView) row.findViewById(R.id.tvCommAmt);
            holder.tvBalance = (TextView) row.findViewById(R.id.tvBalance);
            holder.tvStatus = (TextView) row.findViewById(R.id.tvStatus);
            holder.tvDate = (TextView) row.findViewById(R.id.tvDate);
            holder.tvRechargeId = (TextView) row.findViewById(R.id.tvRechargeId);
            holder.tvOperatorId = (TextView) row.findViewById(R.id.tvOperatorId);
            row.setTag(holder);
        } else {
            // A recycled row already carries the holder set above, so no lookups are repeated.
            holder = (ViewHolder) row.getTag();
        }

        // Every holder field is rewritten below, so no text from the item this row showed before
        // recycling survives.
        GridItem10 item = mGridData.get(position);
        holder.tvAccountName.setText(item.getAccountname());
        holder.tvBank.setText("Bank: " + item.getBank());
        holder.tvAccountNo.setText("A/c No: " + item.getAccountno());
        holder.tvIFSC.setText("IFSC: " + item.getIFSC());
        holder.tvTransType.setText("Mode: " + item.getTranstype());
        holder.tvAmount.setText("Amount: \u20B9 " + item.getAmount());
        holder.tvTotalAmount.setText("Total: \u20B9 " + item.getTotalamt());
        holder.tvCommAmt.setText("Comm: \u20B9 " + item.getCommamt());
        holder.tvBalance.setText("Closing Bal: \u20B9 " + item.getBalance());
        holder.tvStatus.setText("Status: " + item.getStatus());
        holder.tvDate.setText("Date: " + item.getRechargedate());
        holder.tvRechargeId.setText("Id: " + item.getRechargeid());
        holder.tvOperatorId.setText("Ref: " + item.getOperatorid());
        return row;
    }

    static class ViewHolder {
        TextView tvAccountName, tvBank, tvAccountNo, tvIFSC, tvTransType, tvAmount, tvTotalAmount,
                tvCommAmt, tvBalance, tvStatus, tvDate, tvRechargeId, tvOperatorId;
    }
}
