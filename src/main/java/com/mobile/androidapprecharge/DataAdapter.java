/*
 * Binds a list of GridItem2 recharge records to row_layout rows in a RecyclerView. Each row shows
 * the operator name with the service type, the number, the operator id, the date, the amount with
 * a rupee sign, a status coloured by its value and an image loaded by Picasso. The adapter holds
 * the list passed in rather than a copy, and getItemCount reads its current size.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

    private ArrayList<GridItem2> items;
    private Context context;

    /**
     * Looks up every row view once when the row is created, so binding only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvOperator, tvOperatorId, tvAmount, tvStatus, tvNumber, tvDate;

        private ImageView tvPhoto;

        public ViewHolder(View itemView) {
            super(itemView);

            tvOperator = itemView.findViewById(R.id.tvOperator);
            tvPhoto = itemView.findViewById(R.id.tvPhoto);
            tvOperatorId = itemView.findViewById(R.id.tvOperatorId);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvDate = itemView.findViewById(R.id.tvDate);

        }
    }

    public DataAdapter(Context context, ArrayList<GridItem2> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        viewHolder.tvOperator.setText(items.get(i).getOpname()+" "+items.get(i).getServicetype());
        // The status text picks the colour: Success is green, Failure red, In Process yellow and
        // Reversed blue. Matching is exact and case-sensitive, so any other text, such as success
        // or Pending, is shown without colour.
        if (items.get(i).getStatus().equals("Success")) {
            viewHolder.tvStatus.setText(Html.fromHtml("<font color='#72A333'>" + items.get(i).getStatus() + "</font>"));
        } else if (items.get(i).getStatus().equals("Failure")) {
            viewHolder.tvStatus.setText(Html.fromHtml("<font color='#B60000'>" + items.get(i).getStatus() + "</font>"));
        } else if (items.get(i).getStatus().equals("In Process")) {
            viewHolder.tvStatus.setText(Html.fromHtml("<font color='#EDC757'>" + items.get(i).getStatus() + "</font>"));
        } else if (items.get(i).getStatus().equals("Reversed")) {
            viewHolder.tvStatus.setText(Html.fromHtml("<font color='#00abea'>" + items.get(i).getStatus() + "</font>"));
        } else {
            viewHolder.tvStatus.setText(items.get(i).getStatus());
        }

        viewHolder.tvNumber.setText(items.get(i).getNumber());
        viewHolder.tvOperatorId.setText(items.get(i).getOperatorid());
        viewHolder.tvDate.setText(items.get(i).getRechargedate());
        // The amount is shown in blue with a rupee sign, e.g. 100 becomes ₹ 100.
        viewHolder.tvAmount.setText(Html.fromHtml("<font color='#00abea'>\u20B9 " + items.get(i).getAmount() + "</font>"));
        // Picasso resizes the image to 120 by 120 pixels before putting it into tvPhoto.
        Picasso.with(context).load(items.get(i).getImage()).resize(120, 120).into(viewHolder.tvPhoto);


    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
