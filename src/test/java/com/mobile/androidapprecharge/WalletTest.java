/*
 * Tests the wallet screens: a retailer adding money or sending a payment request, the parent
 * distributor accepting or rejecting those requests, and a distributor crediting or debiting a
 * retailer. Requests are made as one user and checked as another by switching the login. List rows
 * are read either as plain strings or as row views whose TextViews are read one by one. Balances
 * are checked both in the caller's stored preferences and in the RetailerList text.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Add money, Payment request, User payment requests, Credit & Debit. */
public class WalletTest extends AppTest {

    private String text(View v, int id) {
        // Casts without a check, so id must name a TextView inside v.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Rows of a list screen once loaded: each a View (request rows) or a String (user lists). */
    private Object[] rows(GridView grid) {
        // An empty list never satisfies this wait, so it cannot be used to check that a list is
        // empty.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        Adapter ad = grid.getAdapter();
        Object[] rows = new Object[ad.getCount()];
        for (int i = 0; i < rows.length; i++) {
            // User lists hold String items, which are kept as they are. Any other item has its row
            // view built instead.
            rows[i] = ad.getItem(i) instanceof String ? ad.getItem(i) : ad.getView(i, null, grid);
        }
        return rows;
    }

    /** Request rows as "user amount wallet mode ref". */
    private String requests(UserPaymentRequest upr) {
        StringBuilder sb = new StringBuilder();
        for (Object r : rows(view(upr, R.id.gridView))) {
            View v = (View) r;
            // Each request becomes one line ending in a newline, so the line count equals the
            // number of requests.
            sb.append(text(v, R.id.tvUser)).append(' ').append(text(v, R.id.tvAmount)).append(' ')
                    .append(text(v, R.id.tvBalanceType)).append(' ').append(text(v, R.id.tvPaymentMode)).append(' ')
                    .append(text(v, R.id.tvTranNo)).append('\n');
        }
        return sb.toString();
    }

    private String retailers() {
        RetailerList list = start(RetailerList.class, null);
        // Each retailer's entry already spans several lines; the entries are joined with further
        // newlines.
        return String.join("\n", java.util.Arrays.stream(rows(view(list, R.id.gridView)))
                .map(Object::toString).toArray(String[]::new));
    }

    /** Waits for a my_dialog and presses its OK button; returns its text. */
    private String pressOk() {
        // Only a dialog that contains buttonOk ends the wait, so an AlertDialog that is still the
        // latest cannot end it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        String text = ((TextView) d.findViewById(R.id.tvDialogText)).getText().toString();
        d.findViewById(R.id.buttonOk).performClick();
        idle();
        return text;
    }

    private void addMoney(Addmoney add, String amount, int wallet) {
        this.<TextView>view(add, R.id.etAmount).setText(amount);
        // wallet is the id of a radio button, rbMain or rbDMR.
        click(add, wallet);
        click(add, R.id.bttnAdd);
    }

    @Test
    public void addMoneyKeepsTheRangeSendsMainOrDmrAndStoresTheBalances() {
        login("ret1", "ret123");
        Addmoney add = start(Addmoney.class, null);
        addMoney(add, "499", R.id.rbMain);
        assertEquals(View.VISIBLE, view(add, R.id.tvValidate).getVisibility());
        // 499 is refused: the inline warning shows and a dialog explains. 500 is accepted below.
        assertEquals("Please enter valid amount", dialogText());

        // Stale values are stored first, so the checks below prove that a successful add rewrites
        // both balances from the reply.
        prefs().edit().putString("Balance", "stale").putString("Balance2", "stale").commit();
        addMoney(add, "500", R.id.rbMain);
        assertEquals(View.GONE, view(add, R.id.tvValidate).getVisibility());
        // The reply counts the caller's waiting requests: 1 after the first add and 2 after the
        // second.
        assertTrue(dialogText().startsWith("You have 1 payment request(s) waiting"));
        assertEquals("10000.00", prefs().getString("Balance", null));
        assertEquals("5000.00", prefs().getString("Balance2", null));
        addMoney(add, "25000", R.id.rbDMR);
        assertTrue(dialogText().startsWith("You have 2 payment request(s) waiting"));

        login("dist1", "dist123");
        String rows = requests(start(UserPaymentRequest.class, null));
        // Requests made through Add money reach the parent with mode UPI.
        assertTrue(rows, rows.contains("ret1 500.00 Main UPI"));
        assertTrue(rows, rows.contains("ret1 25000.00 DMR UPI"));
    }

    @Test
    public void paymentRequestReachesTheParentsList() {
        login("ret1", "ret123");
        Paymentreq req = start(Paymentreq.class, null);
        this.<TextView>view(req, R.id.etAmount).setText("700");
        click(req, R.id.bttnSubmit);
        assertEquals("Please select bank", dialogText());

        // Bank entries show the bank name and account number.
        select(view(req, R.id.spBanks), "State Bank of India - 30098765432");
        select(view(req, R.id.spMode), "NEFT");
        this.<TextView>view(req, R.id.etRefNo).setText("N123");
        click(req, R.id.bttnSubmit);
        assertEquals("Payment request of Rs 700.00 sent to dist1", dialogText());
        // A sent request clears the amount field.
        assertEquals("", this.<TextView>view(req, R.id.etAmount).getText().toString());

        select(view(req, R.id.spBanks), "State Bank of India");
        select(view(req, R.id.spMode), "IMPS");
        this.<TextView>view(req, R.id.etAmount).setText("900");
        this.<TextView>view(req, R.id.etRefNo).setText("I456");
        click(req, R.id.rbDMR);
        click(req, R.id.bttnSubmit);
        assertEquals("Payment request of Rs 900.00 sent to dist1", dialogText());

        login("dist1", "dist123");
        String rows = requests(start(UserPaymentRequest.class, null));
        // Both requests are listed in the order they were sent. Choosing the DMR radio button puts
        // DMR in the wallet column.
        assertEquals("ret1 700.00 Main NEFT N123\nret1 900.00 DMR IMPS I456\n", rows);
    }

    /** Presses Accept or Reject on the row of that wallet and confirms it with remarks. */
    private void settle(UserPaymentRequest upr, String wallet, int button) {
        // Clicks the button on every row whose wallet matches; with one request per wallet that is
        // one click.
        for (Object r : rows(view(upr, R.id.gridView))) {
            if (text((View) r, R.id.tvBalanceType).equals(wallet)) {
                ((View) r).findViewById(button).performClick();
            }
        }
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Dialog remarks = ShadowDialog.getLatestDialog();
        ((TextView) remarks.findViewById(R.id.etRemarks)).setText("ok");
        remarks.findViewById(R.id.bttnSubmit).performClick();
    }

    @Test
    public void acceptCreditsTheChosenWalletRejectDoesNotAndTheListRefreshes() {
        login("ret1", "ret123");
        Addmoney add = start(Addmoney.class, null);
        addMoney(add, "1000", R.id.rbMain);
        dialogText();
        addMoney(add, "2000", R.id.rbDMR);
        dialogText();

        loginWithReservedPassword("dist1", "dist123");
        UserPaymentRequest upr = start(UserPaymentRequest.class, null);
        settle(upr, "DMR", R.id.bttnAccept);
        // Accepting credits 2000 to ret1's DMR wallet, taking it from 5000 to 7000.
        assertEquals("Payment request accepted: Rs 2000.00 to ret1 (DMR) credited", pressOk());
        // After a settle the screen finishes and starts itself again. That started intent is used
        // to open the next instance.
        assertTrue(upr.isFinishing());
        upr = start(UserPaymentRequest.class, nextStarted(upr));
        String left = requests(upr);
        // Only the Main request remains: the one newline in the text is its last character.
        assertTrue(left, left.startsWith("ret1 1000.00 Main UPI ") && left.indexOf('\n') == left.length() - 1);

        settle(upr, "Main", R.id.bttnReject);
        assertEquals("Payment request rejected: Rs 1000.00 to ret1 (Main) not credited", pressOk());
        upr = start(UserPaymentRequest.class, nextStarted(upr));
        // With no requests left, the new screen shows a Toast and finishes at once.
        assertTrue(upr.isFinishing());
        assertEquals("No payment request found", ShadowToast.getTextOfLatestToast());

        String list = retailers();
        // Main stays at 10000 because the Main request was rejected; DMR is 5000 + 2000.
        assertTrue(list, list.contains("(ret1)\nMobile: 9000000005\nMain ₹ 10000.00   DMR ₹ 7000.00"));
    }

    @Test
    public void creditAndDebitMoveBothBalances() {
        login("dist1", "dist123");
        CreditBalance cb = start(CreditBalance.class, null);
        Spinner users = view(cb, R.id.spUsers);
        // The user spinner fills asynchronously.
        waitFor(() -> users.getAdapter() != null);
        this.<TextView>view(cb, R.id.etAmount).setText("500");
        click(cb, R.id.bttnSubmit);
        assertEquals("Please select user", dialogText());

        select(users, "ret1");
        click(cb, R.id.bttnSubmit);
        assertEquals("Credited Rs 500.00 to ret1 (Main)", dialogText());
        // Balance is the caller's own Main wallet: dist1's 10000 less the 500 credited to ret1.
        assertEquals("9500.00", prefs().getString("Balance", null));
        assertEquals("", this.<TextView>view(cb, R.id.etAmount).getText().toString());

        select(users, "ret2");
        click(cb, R.id.rbDebit);
        this.<TextView>view(cb, R.id.etAmount).setText("5000");
        click(cb, R.id.bttnSubmit);
        // A debit is limited by ret2's Main balance of 1000, so 5000 is refused.
        assertEquals("ret2 has insufficient Main balance (Rs 1000.00)", dialogText());
        this.<TextView>view(cb, R.id.etAmount).setText("200");
        this.<TextView>view(cb, R.id.etRemarks).setText("back");
        click(cb, R.id.bttnSubmit);
        assertEquals("Debited Rs 200.00 from ret2 (Main)", dialogText());
        // A debit returns money to the caller: 9500 + 200 = 9700.
        assertEquals("9700.00", prefs().getString("Balance", null));

        String list = retailers();
        // ret1 gets 10000 + 500 = 10500, and ret2 has 1000 - 200 = 800.
        assertTrue(list, list.contains("(ret1)\nMobile: 9000000005\nMain ₹ 10500.00"));
        assertTrue(list, list.contains("(ret2)\nMobile: 9000000006\nMain ₹ 800.00"));
    }
}
