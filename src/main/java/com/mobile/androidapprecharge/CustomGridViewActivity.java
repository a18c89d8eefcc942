/*
 * Shows one tile per label, pairing gridViewString[i] with the image resource gridViewImageId[i]
 * and reusing recycled tile views.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// Despite its name, the tile adapter of MoreFragment's (and HomeFragment's) GridView.
public class CustomGridViewActivity extends BaseAdapter {
    private Context mContext;
    private final String[] gridViewString;
    private final int[] gridViewImageId;

    public CustomGridViewActivity(Context mContext, String[] gridViewString, int[] gridViewImageId) {
        this.mContext = mContext;
        this.gridViewString = gridViewString;
        this.gridViewImageId = gridViewImageId;
    }

    @Override
    public int getCount() {
        // Counts by the label array, so the image array must be at least as long; if either array
        // is null the grid is empty.
        return gridViewString == null || gridViewImageId == null ? 0 : gridViewString.length;
    }

    @Override
    public Object getItem(int position) {
        return gridViewString[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the arrays change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile is reused as is; both its image and its text are reset below, so nothing
        // from an earlier position remains.
        View tile = convertView;
        if (tile == null) {
            tile = LayoutInflater.from(mContext).inflate(R.layout.grid_tile, parent, false);
        }
        ImageView imgTile = (ImageView) tile.findViewById(R.id.imgTile);
        TextView tvTile = (TextView) tile.findViewById(R.id.tvTile);
        imgTile.setImageResource(gridViewImageId[position]);
        tvTile.setText(gridViewString[position]);
        return tile;
    }
}
