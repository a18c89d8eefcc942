/*
 * Renders each GridItem9 as a row of name, bank, account, IFSC, mode, amount, balance, status,
 * date and two ids. getView inflates a row only when no recycled one is offered, keeps its eleven
 * TextViews in a ViewHolder stored as the row's tag, and rewrites all of them from the item at
 * that position. setGridData replaces the list getView reads and triggers a redraw.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GridViewAdapter9 extends ArrayAdapter<GridItem9> {
    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem9> mGridData;
    Activity activity;

    public GridViewAdapter9(Context mContext, int layoutResourceId, ArrayList<GridItem9> mGridData, Activity activity) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.activity = activity;
    }

    public void setGridData(ArrayList<GridItem9> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // findViewById runs only for freshly inflated rows; recycled rows get their views back
        // from the tag.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) row.findViewById(R.id.tvName);
            holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
            holder.tvAccount = (TextView) row.findViewById(R.id.tvAccount);
            holder.tvIfsc = (TextView) row.findViewById(R.id.tvIfsc);
            holder.tvTtype = (TextView) row.findViewById(R.id.tvTtype);
            holder.tvAmount = (TextView) row.findViewById(R.id.tvAmount);
            holder.tvBalance = (TextView) row.findViewById(R.id.tvBalance);
            holder.tvStatus = (TextView) row.findViewById(R.id.tvStatus);
            holder.tvDate = (TextView) row.findViewById(R.id.tvDate);
            holder.tvTransId = (TextView) row.findViewById(R.id.tvTransId);
            holder.tvId = (TextView) row.findViewById(R.id.tvId);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // position indexes mGridData directly; the name is shown bare while every other value gets
        // a label prefix.
        GridItem9 item = mGridData.get(position);
        holder.tvName.setText(item.getName());
        holder.tvBank.setText("Bank: " + item.getBank());
        holder.tvAccount.setText("A/c No: " + item.getAccount());
        holder.tvIfsc.setText("IFSC: " + item.getIfsc());
        holder.tvTtype.setText("Mode: " + item.getTtype());
        holder.tvAmount.setText("Amount: \u20B9 " + item.getAmount());
        holder.tvBalance.setText("Balance: \u20B9 " + item.getBalance());
        holder.tvStatus.setText("Status: " + item.getStatus());
        holder.tvDate.setText("Date: " + item.getDate());
        holder.tvTransId.setText("Trans Id: " + item.getTransId());
        holder.tvId.setText("Id: " + item.getId());
        return row;
    }

    static class ViewHolder {
        TextView tvName, tvBank, tvAccount, tvIfsc, tvTtype, tvAmount, tvBalance, tvStatus, tvDate,
                tvTransId, tvId;
    }
}
