/*
 * Displays the result of a DTH lookup that the launching screen passes in as extras: the number
 * from "no1", the operator from "operator1", and the "response" extra rendered as HTML. It makes
 * no network calls of its own, and the up arrow closes it.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class Dthinfo extends AppCompatActivity {
TextView tvOperator,tvNumber,tvResponse;
Intent intent;
    /**
     * Copies of the "no1" and "operator1" extras shown in tvNumber and tvOperator; they stay empty
     * strings until onCreate reads them.
     */
    String no1 = "", operator1 = "";
SharedPreferences SharedPrefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthinfo);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("DTH Information");
        intent=getIntent();
        operator1 = intent.getStringExtra("operator1");
        no1= intent.getStringExtra("no1");
        tvNumber=(TextView)findViewById(R.id.tvNumber);
        tvOperator=(TextView)findViewById(R.id.tvOperator);
        tvResponse=(TextView)findViewById(R.id.tvResponse);
        tvNumber.setText(no1);
        tvOperator.setText(operator1);
        // Html.fromHtml turns markup in the response, such as line-break tags, into formatted text
        // rather than showing the tags literally.
        tvResponse.setText(Html.fromHtml(intent.getStringExtra("response")));
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes this screen, returning to whichever screen launched it.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
