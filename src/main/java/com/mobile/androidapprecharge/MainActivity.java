/*
 * Hosts a single container that two buttons switch between HomeFragment and MoreFragment through
 * the platform fragment manager. HomeFragment is placed there on first creation.
 */
package com.mobile.androidapprecharge;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

public class MainActivity extends AppCompatActivity {

    Button bttnHome, bttnMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle(getString(R.string.app_name));

        bttnHome = findViewById(R.id.bttnHome);
        bttnMore = findViewById(R.id.bttnMore);

        bttnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
            }
        });

        bttnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().replace(R.id.container, new MoreFragment()).commit();
            }
        });

        // Runs only on a fresh start. After recreation, the fragment manager restores whatever
        // fragment was in the container, and replacing it again would discard that state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
