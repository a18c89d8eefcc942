/*
 * Shows the logo animation and, after 5000 ms, opens MainActivity when a username is stored and
 * "Remember" is "On", otherwise Login. StartAnimations applies the same routing rule at the end of
 * its translate animation. onDestroy cancels the pending timer so a user who left the splash
 * screen is not sent on.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class SplashActivity extends AppCompatActivity {
    private ImageView logo;
    SharedPreferences SharedPrefs;
    /**
     * The delay is in milliseconds before routing.
     */
    private static int splashTimeOut = 5000;
    /**
     * The handler is kept in a field so onDestroy can remove the delayed runnable it posted.
     */
    private final Handler handler = new Handler();
    /**
     * Plays the translate animation on the logo and routes when it ends, using the same rule as
     * the timer.
     */
    private void StartAnimations() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.translate);
        ((ImageView) findViewById(R.id.logo)).startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A missing "Remember" defaults to "", so only the exact value "On" together with
                // a stored "Username" goes to MainActivity.
                if (SharedPrefs.contains("Username") && SharedPrefs.getString("Remember", "").equals("On")) {
                    finish();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                } else {
                    finish();
                    startActivity(new Intent(getApplicationContext(), Login.class));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        logo = (ImageView) findViewById(R.id.logo);
        //shared prefs used to check for a saved and remembered login
        SharedPrefs = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SharedPrefs.contains("Username") && SharedPrefs.getString("Remember", "").equals("On")) {
                    // Finishing before starting the next screen keeps the splash out of the back
                    // stack.
                    finish();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                } else {
                    finish();
                    startActivity(new Intent(getApplicationContext(), Login.class));
                }
            }
        }, splashTimeOut);

        //Animations - doing it via program

        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.mysplashanimation);
        logo.startAnimation(myFadeInAnimation);
    }

    @Override
    protected void onDestroy() {
        // a user who left the splash screen is not sent on to Login or MainActivity
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
