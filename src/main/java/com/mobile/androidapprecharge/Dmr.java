/*
 * Screen with three pager tabs for beneficiaries, adding a beneficiary and transactions, under a
 * header built from saved preferences. onResume rewrites the sender, limit and balance texts from
 * MyPrefs, each key defaulting to an empty string, and then refreshes the adapter. Both page
 * changes and resumes trigger a refresh, and the adapter's getItemPosition decides which page is
 * rebuilt each time.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class Dmr extends AppCompatActivity {

    SharedPreferences SharedPrefs;
    TextView tvSender, tvLimit, tvBalance;
    ViewPager pager;
    /**
     * Held as a field so the page listener and onResume refresh the same adapter the pager uses.
     */
    DmrPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmr);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("DMR");
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        tvSender = (TextView) findViewById(R.id.tvSender);
        tvLimit = (TextView) findViewById(R.id.tvLimit);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter keeps the fragments it makes in this manager and calls getItem only
        // for a page it has not made yet.
        adapter = new DmrPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Beneficiaries reads the "data" pref only when its view is made: re-create its page
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With nothing saved this reads " ()", since both keys default to an empty string.
        tvSender.setText(SharedPrefs.getString("sendername", "") + " (" + SharedPrefs.getString("sendermobile", "") + ")");
        tvLimit.setText("Limit: consumed ₹ " + SharedPrefs.getString("consumedlimit", "")
                + ", remaining ₹ " + SharedPrefs.getString("remaininglimit", "")
                + ", total ₹ " + SharedPrefs.getString("totallimit", ""));
        // Balance2 is the key CreditBalance stores after a successful transfer.
        tvBalance.setText("Balance ₹ " + SharedPrefs.getString("Balance2", ""));
        // Runs on every resume, so coming back from another screen also rebuilds the Beneficiaries
        // page.
        adapter.notifyDataSetChanged();
    }

    class DmrPagerAdapter extends FragmentPagerAdapter {

        DmrPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new Beneficiaries();
                case 1:
                    return new AddBene();
                default:
                    return new Dmrlist();
            }
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Beneficiaries";
                case 1:
                    return "Add Beneficiary";
                default:
                    return "Transactions";
            }
        }

        // only Beneficiaries is re-created: a new Dmrlist view fetches again (a second fetch doubles its rows),
        // a new AddBene view loses what was typed
        @Override
        public int getItemPosition(Object object) {
            return object instanceof Beneficiaries ? PagerAdapter.POSITION_NONE : PagerAdapter.POSITION_UNCHANGED;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
