/*
 * Shows stored notifications in a grid: onCreate sets up the Up button and calls getsearch, which
 * builds a fresh adapter over an empty list, fills that list from myDbAdapter through parseResult
 * and hides the progress bar. The action-bar "CLEAR ALL" button deletes every row listed by
 * getData2 and calls getsearch again to rebuild the grid. The clear button uses the helper field
 * that parseResult assigns, which happens in onCreate before the options menu is built.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Notification extends AppCompatActivity {


    private final static String TAG = Rechargehistory.class.getSimpleName();

    private ProgressBar mProgressBar;

    private GridView mGridView;
    SearchView sv;
    ArrayList<GridItem5> mGridData;
    NotificationAdapter mGridAdapter;
    myDbAdapter helper;
    SharedPreferences SharedPrefs;

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Notification");
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getsearch();

    }

    /**
     * Each call replaces the list and the adapter instead of reusing them, so calling it after a
     * delete shows only the rows still in the database; an exception is printed and the grid stays
     * as built so far.
     */
    private void getsearch() {
        try {
            //Initialize with empty data
            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            mGridData = new ArrayList<>();

            mGridAdapter = new NotificationAdapter(Notification.this, R.layout.notification_layout, mGridData,this);

            final Animation animationFadeOut = AnimationUtils.loadAnimation(Notification.this, R.anim.fade_out);
            // Each cell starts its fade-out 0.2 of the animation's duration after the previous
            // column and row.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(
                    animationFadeOut, .2f, .2f);
            mGridView.setLayoutAnimation(controller);
            mGridView.setAdapter(mGridAdapter);

            Integer cnt = 0;
            parseResult();
            Integer havedata = 1;
            if (havedata == 1) {
                mGridAdapter.setGridData(mGridData);
            }
            mProgressBar.setVisibility(View.GONE);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Reads each row of getData by column position: 1 becomes the item name, 2 the username and 3
     * the balance, so the cursor's columns must stay in that order.
     */
    private void parseResult() {
       try{
           helper = new myDbAdapter(Notification.this);
           Cursor cursor = helper.getData();

           if (cursor.moveToFirst()) {
               do {
                   GridItem5 item6 = new GridItem5();

                   String title = cursor.getString(1);
                   String message = cursor.getString(2);
                   String date_created = cursor.getString(3);

                   item6.setName(title);
                   item6.setUsername(message);
                   item6.setBalance(date_created);

                   mGridData.add(item6);


               } while (cursor.moveToNext());
           }
           cursor.close();
       }catch(Exception ex){
           ex.printStackTrace();
       }
    }

    /**
     * Joins lines with no separator, so lines "a" and "b" give "ab"; the stream is closed once
     * reading ends.
     */
    String streamToString(InputStream inputStream) throws IOException {
        BufferedReader bureader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        String resultString="";
        while((line = bureader.readLine()) != null) {
            resultString += line;
        }
        // Close our InputStream
        if (inputStream != null) {
            inputStream.close();
        }
        return resultString;
    }
    /**
     * Returns the text of the first child of the first element named tag, or an empty string when
     * that element has no child; if no such element exists, item(0) is null and a
     * NullPointerException is thrown.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value = (node==null)?"":node.getNodeValue();
        return value;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.clearbutton_menu, menu);
        // The mybutton item of clearbutton_menu must declare a Button as its action view, since
        // the view is cast directly.
        View v = menu.findItem(R.id.mybutton).getActionView();
        Button bttn = (Button) v;
        bttn.setText("CLEAR ALL");
        bttn.setTextColor(Color.WHITE);

        bttn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deletes one row at a time by its "Id" column.
                Cursor cursor = helper.getData2();

                if (cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex("Id"));
                        System.out.println("adddate......:"+id);
                        helper.delete(id);

                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Rebuilds the grid from the now-empty table.
                getsearch();
                Toast.makeText(getApplicationContext(),"Notification data cleared", Toast.LENGTH_LONG).show();
            }
        });

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow just finishes this activity, returning to whichever screen opened it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
