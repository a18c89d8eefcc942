/*
 * Renders each GridItem3 as a row of bank, account number, IFSC, branch and account holder name.
 * getView reuses a recycled row when offered, caching its five TextViews in a ViewHolder stored as
 * the row's tag, and fills them from the item at that position. setGridData swaps the list getView
 * reads and triggers a redraw.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GridViewAdapter3 extends ArrayAdapter<GridItem3> {
    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem3> mGridData;

    public GridViewAdapter3(Context mContext, int layoutResourceId, ArrayList<GridItem3> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
    }

    public void setGridData(ArrayList<GridItem3> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Only a fresh row is inflated and searched with findViewById; recycled rows reuse the
        // holder from their tag.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
            holder.tvAccountNo = (TextView) row.findViewById(R.id.tvAccountNo);
            holder.tvIFSC = (TextView) row.findViewById(R.id.tvIFSC);
            holder.tvBranch = (TextView) row.findViewById(R.id.tvBranch);
            holder.tvAccountName = (TextView) row.findViewById(R.id.tvAccountName);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        GridItem3 item = mGridData.get(position);
        // The bank name is shown bare while the other four lines carry a label prefix, and all
        // five are rewritten on each call so recycled rows show no stale text.
        holder.tvBank.setText(item.getBank());
        holder.tvAccountNo.setText("A/c No: " + item.getAccountNo());
        holder.tvIFSC.setText("IFSC: " + item.getIFSCode());
        holder.tvBranch.setText("Branch: " + item.getBranch());
        holder.tvAccountName.setText("Name: " + item.getAccountName());
        return row;
    }

    static class ViewHolder {
        TextView tvBank, tvAccountNo, tvIFSC, tvBranch, tvAccountName;
    }
}
