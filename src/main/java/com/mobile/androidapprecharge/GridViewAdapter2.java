/*
 * Renders each GridItem2 as a row showing an operator logo and the recharge's number, amounts,
 * status, references, dispute and user. getView inflates a row only when no recycled one is
 * offered, keeps its views in a ViewHolder stored as the row's tag, then rebinds every view from
 * the item at that position. Picasso fetches the logo. setGridData replaces the list getView reads
 * and triggers a redraw.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridViewAdapter2 extends ArrayAdapter<GridItem2> {
    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem2> mGridData;

    public GridViewAdapter2(Context mContext, int layoutResourceId, ArrayList<GridItem2> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
    }

    public void setGridData(ArrayList<GridItem2> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Inflating with attachToRoot false lets the adapter view attach the row; the holder
        // spares later binds the findViewById calls.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.imgLogo = (ImageView) row.findViewById(R.id.imgLogo);
            holder.tvOperator = (TextView) row.findViewById(R.id.tvOperator);
            holder.tvNumber = (TextView) row.findViewById(R.id.tvNumber);
            holder.tvAmount = (TextView) row.findViewById(R.id.tvAmount);
            holder.tvCost = (TextView) row.findViewById(R.id.tvCost);
            holder.tvCommAmt = (TextView) row.findViewById(R.id.tvCommAmt);
            holder.tvBalance = (TextView) row.findViewById(R.id.tvBalance);
            holder.tvStatus = (TextView) row.findViewById(R.id.tvStatus);
            holder.tvDate = (TextView) row.findViewById(R.id.tvDate);
            holder.tvRechargeId = (TextView) row.findViewById(R.id.tvRechargeId);
            holder.tvOperatorId = (TextView) row.findViewById(R.id.tvOperatorId);
            holder.tvDispute = (TextView) row.findViewById(R.id.tvDispute);
            holder.tvUser = (TextView) row.findViewById(R.id.tvUser);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        GridItem2 item = mGridData.get(position);
        // A non-empty image URL is loaded and scaled to 120 by 120 pixels. For an empty one, the
        // row's pending request is cancelled before the image is cleared, so a slower load started
        // for the row's previous item cannot fill it afterwards.
        if (!TextUtils.isEmpty(item.getImage())) {
            Picasso.with(mContext).load(item.getImage()).resize(120, 120).into(holder.imgLogo);
        } else {
            Picasso.with(mContext).cancelRequest(holder.imgLogo);
            holder.imgLogo.setImageDrawable(null);
        }
        // Operator name and service type share one line, joined by a single space.
        holder.tvOperator.setText(item.getOpname() + " " + item.getServicetype());
        holder.tvNumber.setText("Number: " + item.getNumber());
        holder.tvAmount.setText("Amount: \u20B9 " + item.getAmount());
        holder.tvCost.setText("Cost: \u20B9 " + item.getCost());
        holder.tvCommAmt.setText("Comm: \u20B9 " + item.getCommamt());
        holder.tvBalance.setText("Closing Bal: \u20B9 " + item.getBalance());
        holder.tvStatus.setText("Status: " + item.getStatus());
        holder.tvDate.setText("Date: " + item.getRechargedate());
        holder.tvRechargeId.setText("Id: " + item.getRechargeid());
        holder.tvOperatorId.setText("Operator Ref: " + item.getOperatorid());
        holder.tvDispute.setText("Dispute: " + item.getDispute());
        holder.tvUser.setText("User: " + item.getUser());
        // The User line is hidden when getUser returns an empty string and shown otherwise, which
        // also restores it on a recycled row that was hidden before; getUser must not return null
        // here.
        holder.tvUser.setVisibility(item.getUser().isEmpty() ? View.GONE : View.VISIBLE);
        return row;
    }

    static class ViewHolder {
        ImageView imgLogo;
        TextView tvOperator, tvNumber, tvAmount, tvCost, tvCommAmt, tvBalance, tvStatus, tvDate,
                tvRechargeId, tvOperatorId, tvDispute, tvUser;
    }
}
