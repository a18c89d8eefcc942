/*
 * Lists GridItem4 entries as row_layout2 rows, each showing an offer text and an amount coloured
 * with HTML font tags. Every row view is clickable. The adapter passes the
 * RecyclerViewClickListener it was given to each holder it creates, and the holder reports each
 * tap with the row's adapter position.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class DataAdapter2 extends RecyclerView.Adapter<DataAdapter2.ViewHolder> {

    private ArrayList<GridItem4> items;
    private Context context;
    /**
     * Given to every ViewHolder in onCreateViewHolder, so all rows report to the same listener.
     */
    private RecyclerViewClickListener mListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvAmount, tvOffer;
        private RecyclerViewClickListener mListener;

        public ViewHolder(View itemView, RecyclerViewClickListener listener) {
            super(itemView);
            mListener = listener;
            itemView.setOnClickListener(this);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvOffer = itemView.findViewById(R.id.tvOffer);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position in the adapter, which may differ
            // from the position at bind time once the data changes.
            mListener.onClick(v, getAdapterPosition());
        }
    }


    public DataAdapter2(Context context, ArrayList<GridItem4> items, RecyclerViewClickListener listener) {
        this.items = items;
        this.context = context;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_layout2, parent, false);
        return new ViewHolder(v, mListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        // The offer is shown green and the amount blue; both are rendered as HTML, so markup in
        // the item text is formatted.
        viewHolder.tvOffer.setText(Html.fromHtml("<font color='#72A333'>" + items.get(i).getOffer() + "</font>"));
        viewHolder.tvAmount.setText(Html.fromHtml("<font color='#00abea'>" + items.get(i).getAmount() + "</font>"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
