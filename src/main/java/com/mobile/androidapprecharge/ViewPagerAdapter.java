/*
 * Pages through the given image URLs, one page per URL, each inflated from custom_layout with
 * Picasso loading its URL into the ImageView. instantiateItem returns the page view itself as the
 * page key. That is why isViewFromObject compares by identity and why destroyItem can cast the key
 * back to a View and remove it.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ViewPagerAdapter extends PagerAdapter{
    private LayoutInflater layoutInflater;
    private Context context;
    private String[]urls;
    //constructor
    public ViewPagerAdapter(Context context,String[]urls){
        this.context=context;
        this.urls=urls;
    }
    @Override
    public int getCount() {
        return urls.length;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=layoutInflater.inflate(R.layout.custom_layout,null);

        ImageView imageView=(ImageView)view.findViewById(R.id.imageView);
        // Picasso fetches in the background and fills the view when the image arrives, so the page
        // is added before its image shows.
        Picasso.with(context).load(urls[position]).into(imageView);

        ViewPager viewPager=(ViewPager)container;
        viewPager.addView(view,0);
        return view;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager=(ViewPager)container;
        View view=(View)object;
        viewPager.removeView(view);
    }
}
