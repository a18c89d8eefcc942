/*
 * Tests the path of a push message. MyFirebaseMessagingService receives a RemoteMessage and posts
 * a notification whose tap target and large icon follow the clickAction. MyWorker jobs are queued
 * under a network constraint, and the Notification screen lists the messages newest first.
 * initWorkManager runs before each test, so queued work runs inline and its network constraint is
 * met. push() then reads back the latest notification, and rows() reads the screen's grid.
 */
package com.mobile.androidapprecharge;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message is shown, stored through MyWorker, listed on the Notification screen and cleared. */
public class PushTest extends AppTest {

    private Context context;

    @Before
    public void initWorkManager() {
        context = RuntimeEnvironment.getApplication();
        // Robolectric's network is connected but not VALIDATED, which NetworkType.CONNECTED needs
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fresh capabilities with INTERNET and VALIDATED, set on the active network, let work that
        // requires NetworkType.CONNECTED run.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Both executors run each task on the calling thread, so queued work has finished by the
        // time push() reads the results.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate makes WorkManager.getInstance() return this instance for both the app code
        // and the test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** Hands a message to the service as Firebase would; returns the notification then in the tray. */
    private android.app.Notification push(String title, String body, String clickAction) {
        // The data map holds title, body and, when given, clickAction; the builder needs a
        // destination address.
        RemoteMessage.Builder b = new RemoteMessage.Builder("x@gcm.googleapis.com").addData("title", title).addData("body", body);
        if (clickAction != null) b.addData("clickAction", clickAction);
        // The service is set up by Robolectric and onMessageReceived is called directly; idle()
        // runs what it posted.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(b.build());
        idle();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> all = shadowOf(nm).getAllNotifications();
        // Notifications accumulate across pushes, so the last one in the list is the one just
        // posted.
        return all.get(all.size() - 1);
    }

    private void assertShown(android.app.Notification n, String title, String body, int icon, Class<?> opens) {
        assertEquals(title, n.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals(body, n.extras.getString(android.app.Notification.EXTRA_TEXT));
        Bitmap large = n.getLargeIcon().getBitmap();
        // Compares pixels with the decoded drawable, so only that exact icon passes.
        assertTrue("large icon", large.sameAs(BitmapFactory.decodeResource(context.getResources(), icon)));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Resolves the saved tap intent to an activity; the assert message is the intent's action,
        // so a failure names the action that did not resolve.
        ResolveInfo target = context.getPackageManager().resolveActivity(tap, 0);
        assertNotNull(tap.getAction(), target);
        assertEquals(opens.getName(), target.activityInfo.name);
    }

    @Test
    public void messageIsShownAsItsClickActionSaysAndStoredUnderANetworkConstraint() throws Exception {
        // clickAction OPEN_ACTIVITY_Rechargehistory gives the rechargetrans icon and opens
        // Rechargehistory.
        android.app.Notification n = push("Recharge done", "Airtel 199 to 9876543210", "OPEN_ACTIVITY_Rechargehistory");
        assertShown(n, "Recharge done", "Airtel 199 to 9876543210", R.drawable.rechargetrans, Rechargehistory.class);
        assertEquals("OPEN_ACTIVITY_Rechargehistory", shadowOf(n.contentIntent).getSavedIntent().getAction());

        // Without a clickAction, the action becomes OPEN_ACTIVITY_MainActivity with the logo icon.
        n = push("Hello", "No target given", null);
        assertShown(n, "Hello", "No target given", R.drawable.logo, MainActivity.class);
        assertEquals("OPEN_ACTIVITY_MainActivity", shadowOf(n.contentIntent).getSavedIntent().getAction());

        // There is one MyWorker job per push, two here, tagged with the class name. Each must have
        // succeeded and be stored with a CONNECTED network requirement.
        List<WorkInfo> works = WorkManager.getInstance().getWorkInfosByTag(MyWorker.class.getName()).get();
        assertEquals(2, works.size());
        for (WorkInfo w : works) {
            assertEquals(WorkInfo.State.SUCCEEDED, w.getState());
            assertEquals(NetworkType.CONNECTED, WorkManagerImpl.getInstance(context).getWorkDatabase()
                    .workSpecDao().getWorkSpec(w.getId().toString()).constraints.getRequiredNetworkType());
        }
        // Newest first, so the second push is on top.
        assertEquals("Hello\nNo target given\nRecharge done\nAirtel 199 to 9876543210\n", rows(start(Notification.class, null), 2));
    }

    @Test
    public void notificationScreenListsNewestFirstAndClearAllEmptiesIt() {
        push("First", "one", "OPEN_ACTIVITY_Dmrhistory");
        push("Second", "two", "OPEN_ACTIVITY_Paymentreq");
        Notification screen = start(Notification.class, null);
        assertEquals("Second\ntwo\nFirst\none\n", rows(screen, 2));

        // The button is found by its label "CLEAR ALL" anywhere under the decor view.
        find(screen.getWindow().getDecorView(), "CLEAR ALL").performClick();
        idle();
        // Both the open screen and a freshly started one must show no rows.
        assertEquals("", rows(screen, 0));
        assertEquals("", rows(start(Notification.class, null), 0));
    }

    @Test
    public void storageKeepsOnlyTheNewest21Messages() {
        // 22 pushes against a limit of 21: m1 is dropped, leaving m22 down to m2, newest first.
        for (int i = 1; i <= 22; i++) push("m" + i, "b" + i, "OPEN_ACTIVITY_AccountReport");
        Notification screen = start(Notification.class, null);
        String rows = rows(screen, 21);
        assertTrue(rows, rows.startsWith("m22\nb22\nm21\n"));
        assertTrue(rows, rows.endsWith("m2\nb2\n"));
    }

    /** Title and message of every row of the screen's grid, checking the row count. */
    private String rows(Notification screen, int count) {
        GridView grid = view(screen, R.id.gridView);
        // Checks the row count first, then writes title and message of each row, each followed by
        // a newline; a count of 0 gives "".
        assertEquals(count, grid.getAdapter().getCount());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            sb.append(text(row, R.id.tvTitle)).append('\n').append(text(row, R.id.tvMessage)).append('\n');
        }
        return sb.toString();
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    private static Button find(View v, String text) {
        // Searches depth first in child order; the first Button whose text equals the label is
        // returned, and null if there is none.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
