package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import stubs.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the stand-in server on a free port of 127.0.0.1, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Server server;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        clsVariables.Url = server.url();
        CustomProgress.getInstance().hideProgress();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** Logs in through the Login screen, as a user does. */
    protected void login(String user, String password) {
        prefs().edit().clear().commit();
        Login login = start(Login.class, null);
        this.<TextView>view(login, R.id.etUsername).setText(user);
        this.<TextView>view(login, R.id.etPassword).setText(password);
        click(login, R.id.bttnLogin);
        waitFor(() -> prefs().contains("Usertype"));
    }

    /** A password with characters that a URL reserves: calls that leave it unencoded fail the login. */
    protected static final String RESERVED = "p&ss+w #1";

    /** Logs in, changes the password to RESERVED through Change Password and logs in with that. */
    protected void loginWithReservedPassword(String user, String password) {
        login(user, password);
        ChangePwd screen = start(ChangePwd.class, null);
        for (int id : new int[]{R.id.etOldPwd, R.id.etNewPwd, R.id.etConPwd}) {
            this.<TextView>view(screen, id).setText(id == R.id.etOldPwd ? password : RESERVED);
        }
        click(screen, R.id.bttnAdd);
        assertEquals("Password changed successfully", dialogText());
        login(user, RESERVED);
    }

    /** Points the app at a closed port of this machine: every request fails from here on. */
    protected void serverUnreachable() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            clsVariables.Url = "http://127.0.0.1:" + s.getLocalPort() + "/mobile4/";
        }
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        Intent i = intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), cls);
        i.setClass(RuntimeEnvironment.getApplication(), cls);
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        idle();
        return c.get();
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(Activity a, int id) {
        return (V) a.findViewById(id);
    }

    /** The first view of that type in the tree, or null. */
    protected static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Picks the first item that starts with the label, once the spinner offers it. */
    protected void select(Spinner sp, String label) {
        waitFor(() -> indexOf(sp, label) >= 0);
        sp.setSelection(indexOf(sp, label), false);   // lays out at once: the listener fires once
        idle();
    }

    private static int indexOf(Spinner sp, String label) {
        for (int i = 0; sp.getAdapter() != null && i < sp.getCount(); i++) {
            if (sp.getItemAtPosition(i).toString().startsWith(label)) return i;
        }
        return -1;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the server's replies arrive on other threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a my_dialog to show, closes it and returns its text. */
    protected String dialogText() {
        waitFor(() -> dialogTextNow() != null);
        String text = dialogTextNow();
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    private String dialogTextNow() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView tv = d.findViewById(R.id.tvDialogText);
        return tv == null ? null : tv.getText().toString();
    }

    protected Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
