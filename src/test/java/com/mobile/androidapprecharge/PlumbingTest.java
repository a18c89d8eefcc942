/*
 * Tests which thread WebService delivers its callback on, and that each listed screen inflates a
 * layout. call() fires one request and records the reply and the delivering thread in volatile
 * fields that the test thread polls. The screens test starts every screen as admin with one shared
 * set of extras.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** WebService, and the screens opening with their layouts (the list adapters: the other tests). */
public class PlumbingTest extends AppTest {

    /**
     * Written on the thread that delivers the callback and read by the test thread, hence
     * volatile.
     */
    private volatile String reply;
    private volatile Thread deliveredOn;

    private void call(String url) {
        // Reset first, so a value left by an earlier call cannot satisfy the next wait.
        reply = null;
        deliveredOn = null;
        new WebService(RuntimeEnvironment.getApplication(), url, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String response) {
                deliveredOn = Thread.currentThread();
                reply = response;
            }

            @Override
            public void onError() {
            }
        }).execute();
    }

    @Test
    public void webServiceDeliversTheReplyOrAnErrorTextOnTheMainThread() throws Exception {
        // Called from a non-main thread, to check that the reply still arrives on the main
        // looper's thread.
        Thread worker = new Thread(() -> call(clsVariables.Url + "login.aspx?UserName=ret1&Password=ret123"));
        worker.start();
        worker.join();
        waitFor(() -> reply != null);
        assertTrue(reply, reply.contains("<status>Success</status>"));
        assertSame(Looper.getMainLooper().getThread(), deliveredOn);

        serverUnreachable();
        call(clsVariables.Url + "login.aspx");   // from the main thread
        // The reply must not come back inside execute(); it arrives later.
        assertNull("delivered inside execute()", reply);
        waitFor(() -> reply != null);
        // On failure, onTaskDone still receives a text that is neither blank nor XML. onError
        // records nothing here, so only onTaskDone can end the wait.
        assertFalse(reply, reply.trim().isEmpty() || reply.trim().startsWith("<"));
        assertSame(Looper.getMainLooper().getThread(), deliveredOn);
    }

    @Test
    public void screensOpenWithTheirLayouts() {
        login("admin", "admin123");
        List<Class<? extends Activity>> screens = Arrays.asList(AccountReport.class, Acstmt.class, AddBank.class,
                AddBankDetails.class, Addmoney.class, Adduser.class, BankDetalisList.class, BankList.class,
                Bankdetails.class, ChangePwd.class, Comm.class, DTH.class, Datacard.class, DeleteBene.class,
                Dmrhistory.class, DownlineReport.class, Dthinfo.class, Electricity.class, Notification.class,
                Rechargehistory.class, SendMoney.class, SplashActivity.class, TransferMoney.class,
                UserPaymentRequest.class, addremitter.class);
        for (Class<? extends Activity> cls : screens) {
            // One Intent carries every extra any screen reads; Electricity alone gets opcode
            // MSEDC, and the others get TSK.
            Intent i = new Intent()
                    .putExtra("title", "Tata Play").putExtra("image", server.url() + "img/TSK.png")
                    .putExtra("opcode", cls == Electricity.class ? "MSEDC" : "TSK")
                    .putExtra("name", "Amit Sharma").putExtra("bank", "State Bank of India")
                    .putExtra("ifsc", "SBIN0000001").putExtra("account", "12345678901").putExtra("id", "1")
                    .putExtra("response", "info").putExtra("operator1", "Tata Play").putExtra("no1", "1234567890");
            Activity a = start(cls, i);
            ViewGroup content = a.findViewById(android.R.id.content);
            // Each screen must have put at least one view into its content frame.
            assertTrue(cls.getSimpleName(), content.getChildCount() > 0);
        }
    }
}
