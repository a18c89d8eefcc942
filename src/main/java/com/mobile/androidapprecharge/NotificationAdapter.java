/*
 * List adapter that binds each GridItem5 into a row with title, message and date text views. Rows
 * are reused through a ViewHolder kept in each row's tag. setGridData swaps the list and asks the
 * view to redraw.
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

public class NotificationAdapter extends ArrayAdapter<GridItem5> {
    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem5> mGridData;
    Activity activity;

    public NotificationAdapter(Context mContext, int layoutResourceId, ArrayList<GridItem5> mGridData, Activity activity) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.activity = activity;
    }

    /**
     * notifyDataSetChanged makes the attached list view ask getView again for its visible rows.
     */
    public void setGridData(ArrayList<GridItem5> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // A null convertView means there is no recycled row. The row is inflated once and its
        // three views are cached in the tag; later calls reuse the holder instead of calling
        // findViewById.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) row.findViewById(R.id.tvTitle);
            holder.tvMessage = (TextView) row.findViewById(R.id.tvMessage);
            holder.tvDate = (TextView) row.findViewById(R.id.tvDate);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Every text is set on each call, because a recycled row still shows the previous item's
        // values. Title, message and date come from getName, getUsername and getBalance.
        GridItem5 item = mGridData.get(position);
        holder.tvTitle.setText(item.getName());
        // the message may be null (a push without body)
        holder.tvMessage.setText(item.getUsername());
        holder.tvDate.setText(item.getBalance());
        return row;
    }

    static class ViewHolder {
        TextView tvTitle, tvMessage, tvDate;
    }
}
