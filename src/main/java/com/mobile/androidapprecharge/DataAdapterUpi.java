/*
 * Shows GridItemUpi entries as rowlayoutupi rows, each with a name rendered as HTML and an image
 * loaded by Picasso. A tap on any row goes to the RecyclerViewClickListener given to the adapter.
 * That listener is passed to each holder when it is created, and the holder reports the view
 * together with its current adapter position.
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

public class DataAdapterUpi extends RecyclerView.Adapter<DataAdapterUpi.ViewHolder> {

    private ArrayList<GridItemUpi> items;
    private Context context;
    /**
     * Passed to every holder in onCreateViewHolder, so one listener receives clicks from all rows.
     */
    private RecyclerViewClickListener mListener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView tvName;
        private RecyclerViewClickListener mListener;
        private ImageView imgImage;


        public ViewHolder(View itemView, RecyclerViewClickListener listener) {
            super(itemView);
            mListener=listener;
            // The whole row view is the click target, not just the name or image.
            itemView.setOnClickListener(this);
            tvName = itemView.findViewById(R.id.tvName);
            imgImage = itemView.findViewById(R.id.imgImage);
        }

        @Override
        public void onClick(View v) {
        // Reports the tapped view and its current adapter position, which callers can use as an
        // index into the item list.
        mListener.onClick(v,getAdapterPosition());
        }
    }

    public DataAdapterUpi(Context context, ArrayList<GridItemUpi> items, RecyclerViewClickListener listener) {
        this.items = items;
        this.context = context;
        mListener=listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rowlayoutupi, parent, false);
        return new ViewHolder(v,mListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        viewHolder.tvName.setText(Html.fromHtml(items.get(i).getName()));
        // Picasso loads the image at its own size, unlike DataAdapter, which resizes to 120 by
        // 120.
        Picasso.with(context).load(items.get(i).getImage()).into(viewHolder.imgImage);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
