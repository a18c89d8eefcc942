/*
 * Tests the entry flow. The splash screen opens Login or MainActivity depending on whether a login
 * is remembered, and Login checks its fields and writes the user's details to shared preferences.
 * MainActivity's More grid lists tiles by user type, and Logout clears the login. The screen a
 * step would open is read from the intent it started, so each check sees where the app would go
 * without running that screen.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, main screen with Home and More, log out. */
public class StartLoginTest extends AppTest {

    /**
     * Builds the splash, runs the main looper six seconds ahead so its delayed start fires, and
     * returns the class of the activity it started.
     */
    private String splashOpens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        return nextStarted(splash).getComponent().getClassName();
    }

    @Test
    public void splashOpensLoginUntilALoginIsRemembered() {
        assertEquals(Login.class.getName(), splashOpens());

        Login login = start(Login.class, null);
        this.<TextView>view(login, R.id.etUsername).setText("ret1");
        this.<TextView>view(login, R.id.etPassword).setText("ret123");
        this.<CheckBox>view(login, R.id.cbRemember).setChecked(true);
        click(login, R.id.bttnLogin);
        // Login finishes itself after a successful login.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // The reply's user type is stored, and the checked Remember box stores "On", which sends
        // the next splash straight to MainActivity.
        assertEquals("Retailer", prefs().getString("Usertype", null));
        assertEquals("On", prefs().getString("Remember", null));

        assertEquals(MainActivity.class.getName(), splashOpens());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() {
        Login login = start(Login.class, null);
        click(login, R.id.bttnLogin);
        assertEquals("Please enter username", dialogText());
        this.<TextView>view(login, R.id.etUsername).setText("ret1");
        click(login, R.id.bttnLogin);
        assertEquals("Please enter password", dialogText());
        this.<TextView>view(login, R.id.etPassword).setText("wrong");
        click(login, R.id.bttnLogin);
        assertEquals("Invalid login", dialogText());
        // A refused login leaves no Username in preferences.
        assertFalse(prefs().contains("Username"));
    }

    /**
     * Starts MainActivity for the current login and returns the labels of its More grid. The array
     * is empty when no one is logged in.
     */
    private String[] moreTiles() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.bttnMore);
        GridView grid = view(main, R.id.grid_view_image_text);
        String[] labels = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (String) grid.getAdapter().getItem(i);
        }
        return labels;
    }

    @Test
    public void eachUserTypeSeesItsOwnMoreTilesAndLogoutReturnsToLogin() {
        // login replaces the stored user, so each moreTiles call sees the tiles of that user type.
        login("admin", "admin123");
        String admin = String.join(",", moreTiles());
        assertTrue(admin, admin.contains("Distributor List"));

        login("ret1", "ret123");
        String retailer = String.join(",", moreTiles());
        assertFalse(retailer, retailer.contains("Add Users"));
        assertTrue(retailer, retailer.contains("Logout"));

        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.bttnMore);
        GridView grid = view(main, R.id.grid_view_image_text);
        // The Logout position is looked up because the tiles differ by type. moreTiles starts
        // another MainActivity here, but only the index is used.
        int logout = java.util.Arrays.asList(moreTiles()).indexOf("Logout");
        grid.performItemClick(grid.getAdapter().getView(logout, null, grid), logout, logout);
        idle();
        Intent next = nextStarted(main);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(prefs().contains("Username"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);   // no logged-in screen stays behind Login
        assertEquals(0, moreTiles().length);   // MainActivity opened with no login, as a push message's tap does
    }

    @Test
    public void homeOffersOperatorsThenOpensTheRechargeAndShowsBannersAndTodaysRecharges() throws Exception {
        login("ret1", "ret123");
        // One recharge of 199 is made today, so the home list of today's recharges holds one item.
        new URL(server.url() + "MobRecharge.aspx?UserName=ret1&Password=ret123&circlecode=12&operatorcode=AT"
                + "&number=9800000001&amount=199&rechargeType=Mobile&dob=na").openStream().close();
        MainActivity main = start(MainActivity.class, null);
        ViewPager banners = view(main, R.id.viewPager);
        RecyclerView recharges = view(main, R.id.recyclerView);
        waitFor(() -> banners.getAdapter() != null && recharges.getAdapter() != null);
        assertEquals(3, banners.getAdapter().getCount());
        assertEquals(1, recharges.getAdapter().getItemCount());

        GridView tiles = view(main, R.id.gridView);
        // Tapping the first operator tile with a null view opens a list dialog. The wait skips the
        // progress dialog, which is also an AlertDialog.
        tiles.performItemClick(null, 0, 0);
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && !(d instanceof ProgressDialog) && d.isShowing();
        });
        // Item 1 is Jio, and its title, code and image path are passed to Prepaid as extras.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent prepaid = nextStarted(main);
        assertEquals(Prepaid.class.getName(), prepaid.getComponent().getClassName());
        assertEquals("Jio", prepaid.getStringExtra("title"));
        assertEquals("JIO", prepaid.getStringExtra("opcode"));
        // The image URL is the server base followed by img/ and the operator code.
        assertEquals(server.url() + "img/JIO.png", prepaid.getStringExtra("image"));
    }
}
