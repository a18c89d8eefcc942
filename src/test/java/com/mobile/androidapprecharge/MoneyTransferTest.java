/*
 * Robolectric tests that walk the money-transfer screens end to end: SendMoney looks a sender up
 * by mobile, Dmr shows that sender's limits, balance and three pager pages, and TransferMoney,
 * DeleteBene and addremitter start from the intents Dmr or SendMoney fire. Each test logs in
 * first, and then the helpers chain together. search() fills SendMoney, openSender() completes any
 * OTP step with the code read from server.lastSms() and builds a fresh Dmr, and page() with rows()
 * reads a pager page's grid as text. Pending screen starts are drained before an action, so
 * started() returns only the intent that action fired.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Send money, add remitter, Dmr, add / delete beneficiary, transfer money. */
public class MoneyTransferTest extends AppTest {

    /** The OTP of the stand-in's last "SMS". */
    private String otp() {
        // The code is the digits after the first "OTP " in the server's last SMS; the assert
        // message carries the whole SMS, so a failed match shows what was sent.
        Matcher m = Pattern.compile("OTP (\\d+)").matcher(server.lastSms());
        assertTrue(server.lastSms(), m.find());
        return m.group(1);
    }

    private void type(Activity a, int id, String text) {
        // Looks up in the activity's content view, so the View overload below serves both
        // activities and the fragment page views that page() returns.
        type(a.findViewById(android.R.id.content), id, text);
    }

    private void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Loops until nextStarted yields null, idling between tries. Intents fired by earlier steps
     * are used up, so a following started() sees only the next action's start.
     */
    private void drain(Activity a) {
        while (nextStarted(a) != null) idle();
    }

    /** Types the mobile into SendMoney and taps Search; returns the screen. */
    private SendMoney search(String mobile) {
        // Starts SendMoney without an intent and drains what it starts on opening, so a caller
        // passing the result to started() gets the start caused by Search.
        SendMoney send = start(SendMoney.class, null);
        drain(send);
        type(send, R.id.etMobile, mobile);
        click(send, R.id.bttnSearch);
        return send;
    }

    /** Opens the sender through SendMoney (with the OTP if asked) and then the Dmr it starts. */
    private ActivityController<Dmr> openSender(String mobile) {
        SendMoney send = search(mobile);
        // A known sender makes SendMoney finish at once, while a sender needing verification shows
        // etOTP instead; the wait ends on whichever comes first.
        waitFor(() -> send.isFinishing() || view(send, R.id.etOTP).getVisibility() == View.VISIBLE);
        if (!send.isFinishing()) {
            // A second Search with the code from the SMS; the screen finishes once the OTP is
            // accepted.
            type(send, R.id.etOTP, otp());
            click(send, R.id.bttnSearch);
            waitFor(send::isFinishing);
        }
        // Both branches must end in a start of Dmr, which is then built afresh by dmr() rather
        // than from that intent.
        assertEquals(Dmr.class.getName(), started(send).getComponent().getClassName());
        return dmr();
    }

    private ActivityController<Dmr> dmr() {
        // setup() takes the new Dmr through create, start and resume; idle() then lets the work it
        // posted finish before callers read its views.
        ActivityController<Dmr> c = Robolectric.buildActivity(Dmr.class).setup();
        idle();
        return c;
    }

    /** Shows page i of Dmr's ViewPager and returns the fragment's view. */
    private View page(Dmr dmr, int i) {
        // Switches without smooth scrolling so the page is current at once; idle() lets the
        // fragment create its view.
        this.<ViewPager>view(dmr, R.id.pager).setCurrentItem(i, false);
        idle();
        // FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>", so
        // this tag finds the fragment for position i.
        return dmr.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
    }

    /** All text of each row of the grid under root. */
    private List<String> rows(View root) {
        GridView grid = root.findViewById(R.id.gridView);
        List<String> rows = new ArrayList<>();
        // Each row is built fresh through getView with no recycled view, so the text comes from
        // the adapter's data at position i, not from what is on screen.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            rows.add(text(grid.getAdapter().getView(i, null, grid)));
        }
        return rows;
    }

    private String text(View v) {
        // A TextView contributes its text plus one space, ViewGroups concatenate their children
        // depth first, and any other view gives "". A row holding one TextView "HDFC Bank"
        // therefore reads "HDFC Bank ".
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        String all = "";
        // The instanceof check in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all += text(((ViewGroup) v).getChildAt(i));
        }
        return all;
    }

    /** Taps a button of the first beneficiary row on Dmr's first page. */
    private void tapRow(Dmr dmr, int button) {
        // Shows the Beneficiaries page first so its grid exists, then drains, so started(dmr)
        // afterwards returns the start this tap causes.
        GridView grid = page(dmr, 0).findViewById(R.id.gridView);
        drain(dmr);
        // The button is found on a freshly built row 0, so this always acts on the first
        // beneficiary.
        grid.getAdapter().getView(0, null, grid).findViewById(button).performClick();
        idle();
    }

    /** The next screen the activity starts (earlier starts are drained before each action). */
    private Intent started(Activity a) {
        // A one-element array is used because the lambda cannot assign a local; waitFor polls
        // until nextStarted hands back an intent, which is kept.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(a)) != null);
        return next[0];
    }

    @Test
    public void sendMoneyOpensDmrForAKnownOrOtpVerifiedSenderAndAddRemitterForAnUnknownOne() {
        login("ret1", "ret123");
        // Five digits are refused with a dialog.
        search("98765");
        assertEquals("Enter valid mobile no", dialogText());

        // 9876543210 is a known sender: Dmr opens and the sender's name is stored in preferences.
        openSender("9876543210");
        assertEquals("Ravi Kumar", prefs().getString("sendername", null));

        // 9123456780 needs an OTP, and while etOTP shows, the mobile field is locked.
        SendMoney send = search("9123456780");
        waitFor(() -> view(send, R.id.etOTP).getVisibility() == View.VISIBLE);
        assertFalse(view(send, R.id.etMobile).isEnabled());
        String otp = otp();
        // Prefixing "1" makes a wrong code one digit longer, which must be refused before the
        // right code is accepted.
        type(send, R.id.etOTP, "1" + otp);
        click(send, R.id.bttnSearch);
        assertEquals("Invalid OTP", dialogText());
        type(send, R.id.etOTP, otp);
        click(send, R.id.bttnSearch);
        assertEquals(Dmr.class.getName(), started(send).getComponent().getClassName());
        assertEquals("Sita Devi", prefs().getString("sendername", null));
        assertEquals("9123456780", prefs().getString("sendermobile", null));

        // An unknown number leads to addremitter, with the number passed as the "mobile" extra.
        Intent next = started(search("9000000099"));
        assertEquals(addremitter.class.getName(), next.getComponent().getClassName());
        assertEquals("9000000099", next.getStringExtra("mobile"));
    }

    @Test
    public void addRemitterRegistersWithTheOtpAndItsDmrShowsOnlyItsOwnBeneficiaries() {
        login("ret1", "ret123");
        // The Dmr that openSender builds for the first sender is paused and stopped before
        // addremitter starts. The addremitter intent is the one SendMoney fires for the unknown
        // number.
        openSender("9876543210").pause().stop();
        addremitter add = start(addremitter.class, started(search("9000000099")));
        // Submitting the empty form is refused on the name first.
        click(add, R.id.bttnSubmit);
        assertEquals("Please enter name", dialogText());
        type(add, R.id.etName, "Kiran");
        type(add, R.id.etSurname, "Patil");
        type(add, R.id.etPincode, "411001");
        click(add, R.id.bttnSubmit);
        // Valid details make the screen send an OTP by SMS and show etOTP.
        waitFor(() -> view(add, R.id.etOTP).getVisibility() == View.VISIBLE);
        String otp = otp();
        type(add, R.id.etOTP, "1" + otp);
        click(add, R.id.bttnOTP);
        assertEquals("Invalid OTP", dialogText());
        type(add, R.id.etOTP, otp);
        click(add, R.id.bttnOTP);
        waitFor(add::isFinishing);
        assertEquals(Dmr.class.getName(), started(add).getComponent().getClassName());

        // A new Dmr shows the freshly registered sender with no beneficiaries, not the earlier
        // sender's one.
        Dmr dmr = dmr().get();
        assertEquals("Kiran (9000000099)", this.<TextView>view(dmr, R.id.tvSender).getText().toString());
        assertEquals(new ArrayList<String>(), rows(page(dmr, 0)));
    }

    @Test
    public void dmrShowsTheSenderLimitsBalanceAndItsThreePages() {
        login("ret1", "ret123");
        Dmr dmr = openSender("9876543210").get();
        assertEquals("Ravi Kumar (9876543210)", this.<TextView>view(dmr, R.id.tvSender).getText().toString());
        String limit = this.<TextView>view(dmr, R.id.tvLimit).getText().toString();
        // The limit line must hold all three sums, and 2000 + 23000 = 25000. The 23000.00 returns
        // in the transfer test as the remaining limit that refuses 30000.
        assertTrue(limit, limit.contains("2000.00") && limit.contains("23000.00") && limit.contains("25000.00"));
        assertEquals("Balance ₹ 5000.00", this.<TextView>view(dmr, R.id.tvBalance).getText().toString());
        // The three page titles, read in order from the pager's adapter.
        android.support.v4.view.PagerAdapter pages = this.<ViewPager>view(dmr, R.id.pager).getAdapter();
        assertEquals("Beneficiaries,Add Beneficiary,Transactions",
                pages.getPageTitle(0) + "," + pages.getPageTitle(1) + "," + pages.getPageTitle(2));
        List<String> benes = rows(page(dmr, 0));
        assertEquals(1, benes.size());
        assertTrue(benes.get(0), benes.get(0).contains("Amit Sharma") && benes.get(0).contains("12345678901"));
        // The Transactions page loads its list when shown; with no transfers yet it gives a "No
        // record(s) found" toast and no rows.
        View list = page(dmr, 2);
        waitFor(() -> "No record(s) found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(list).size());

        // A second sender on a new Dmr shows its own data: 25000.00 remaining and no
        // beneficiaries.
        Dmr sita = openSender("9123456780").get();
        assertEquals("Sita Devi (9123456780)", this.<TextView>view(sita, R.id.tvSender).getText().toString());
        assertTrue(this.<TextView>view(sita, R.id.tvLimit).getText().toString().contains("remaining ₹ 25000.00"));
        assertEquals(0, rows(page(sita, 0)).size());
    }

    /** The IFSC list of AddBene's imgIfsc: waits for it and returns its ListView. */
    private ListView ifscList(View addBene) {
        // The list is filled by a request, so the wait is for a showing dialog whose listView
        // already exists.
        addBene.findViewById(R.id.imgIfsc).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
    }

    @Test
    public void addBeneficiaryPicksTheIfscFromTheBankListAndThenListsIt() throws Exception {
        login("ret1", "ret123");
        Dmr dmr = openSender("9876543210").get();
        View add = page(dmr, 1);
        // The first list is dismissed and the list opened again, so the second dialog is the one
        // read below.
        ifscList(add);
        ShadowDialog.getLatestDialog().dismiss();
        ListView banks = ifscList(add);
        // Five banks are listed, and position 1 is HDFC Bank.
        assertEquals(5, banks.getAdapter().getCount());
        View hdfc = banks.getAdapter().getView(1, null, banks);
        assertEquals("HDFC Bank ", text(hdfc));
        // Picking the row and pressing the positive button writes that bank's IFSC into etIFSC.
        hdfc.findViewById(R.id.llContainer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("HDFC0000240", ((TextView) add.findViewById(R.id.etIFSC)).getText().toString());
        type(add, R.id.etAccountNo, "50100012345678");
        type(add, R.id.etName, "Neha Gupta");
        add.findViewById(R.id.bttnSubmit).performClick();
        assertEquals("Beneficiary added", dialogText());
        // The new beneficiary comes after the existing one, so it is row 1.
        List<String> benes = rows(page(dmr, 0));
        assertEquals(2, benes.size());
        assertTrue(benes.get(1), benes.get(1).contains("Neha Gupta") && benes.get(1).contains("HDFC Bank"));

        add = page(dmr, 1);
        type(add, R.id.etAccountNo, "50100012345679");
        // A typed IFSC that is not from the list is refused with the code in the message, and the
        // beneficiary count stays at 2.
        type(add, R.id.etIFSC, "HDFC123");
        type(add, R.id.etName, "Neha Gupta");
        add.findViewById(R.id.bttnSubmit).performClick();
        assertEquals("Invalid IFSC code HDFC123", dialogText());
        assertEquals(2, rows(page(dmr, 0)).size());

        for (int id = 1; id <= 5; id++) {   // the admin deletes every bank
            // Opening and closing the stream sends each delete request; ids 1 to 5 cover the five
            // banks listed above.
            new java.net.URL(server.url() + "deletebank.aspx?UserName=admin&Password=admin123&Id=" + id).openStream().close();
        }
        // With every bank gone the list opens empty, and typing "HD" into its search must run
        // without error.
        banks = ifscList(page(dmr, 1));
        assertEquals(0, banks.getAdapter().getCount());
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.search)).setText("HD");
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        // With the server unreachable, the IFSC button shows the request error dialog instead of a
        // list.
        serverUnreachable();
        page(dmr, 1).findViewById(R.id.imgIfsc).performClick();
        assertEquals("Error in request", dialogText());
    }

    /** Taps Transfer on the first beneficiary, sends the amount by IMPS or NEFT, confirms; returns the screen. */
    private TransferMoney transfer(Dmr dmr, String amount, boolean neft) {
        // tapRow drains Dmr's earlier starts, so started(dmr) is the intent from this tap, and
        // TransferMoney is started with its extras.
        tapRow(dmr, R.id.bttnTransfer);
        TransferMoney t = start(TransferMoney.class, started(dmr));
        assertEquals("Amit Sharma", this.<TextView>view(t, R.id.tvAccountName).getText().toString());
        // The mode is chosen by radio button: NEFT when neft is true, otherwise IMPS.
        this.<RadioButton>view(t, neft ? R.id.rbNEFT : R.id.rbIMPS).setChecked(true);
        type(t, R.id.etAmount, amount);
        click(t, R.id.bttnTransfer);
        // Transfer asks for confirmation, and the positive button of the latest alert dialog sends
        // the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return t;
    }

    @Test
    public void transferMoneyByImpsAndNeftLowersTheDmrBalanceAndIsListed() {
        login("ret1", "ret123");
        ActivityController<Dmr> c = openSender("9876543210");
        Dmr dmr = c.get();
        // 30000 is over the 23000.00 left of the limit, so it is refused with that figure.
        transfer(dmr, "30000", false);
        assertEquals("Amount exceeds the sender's remaining limit of Rs 23000.00", dialogText());

        // Each transfer here takes 10 more than its amount: 5000 − (100 + 10) = 4890.00, which is
        // stored as Balance2.
        TransferMoney imps = transfer(dmr, "100", false);
        waitFor(imps::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("by IMPS"));
        assertEquals("4890.00", prefs().getString("Balance2", null));
        // The NEFT of 200 then takes 210, leaving 4890 − 210 = 4680.00.
        TransferMoney neft = transfer(dmr, "200", true);
        waitFor(neft::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("by NEFT"));

        // Pausing and resuming the Dmr makes it show the new balance.
        c.pause().resume();
        assertEquals("Balance ₹ 4680.00", this.<TextView>view(dmr, R.id.tvBalance).getText().toString());
        // The Transactions page lists newest first: the NEFT of 200 above the IMPS of 100.
        View list = page(dmr, 2);
        waitFor(() -> rows(list).size() >= 2);
        assertTrue(rows(list).get(0), rows(list).get(0).contains("NEFT") && rows(list).get(0).contains("200.00"));
        assertTrue(rows(list).get(1), rows(list).get(1).contains("IMPS") && rows(list).get(1).contains("100.00"));

        // Dmrhistory lists the same two transfers. Its newest row carries the beneficiary, the
        // mode and the closing balance 4680.00.
        View history = start(Dmrhistory.class, null).findViewById(android.R.id.content);
        waitFor(() -> rows(history).size() == 2);
        String last = rows(history).get(0);
        assertTrue(last, last.contains("Amit Sharma") && last.contains("NEFT") && last.contains("4680.00"));
        // after that round trip a second fetch of the Transactions page would have landed too
        assertEquals(2, rows(list).size());
    }

    @Test
    public void deleteBeneficiaryWantsTheOtpTheStandInSends() {
        login("ret1", "ret123");
        ActivityController<Dmr> c = openSender("9876543210");
        Dmr dmr = c.get();
        // Delete on row 0 fires a DeleteBene intent, which is checked before the screen is started
        // from it.
        tapRow(dmr, R.id.bttnDelete);
        Intent intent = started(dmr);
        assertEquals(DeleteBene.class.getName(), intent.getComponent().getClassName());
        DeleteBene delete = start(DeleteBene.class, intent);
        assertEquals("12345678901", this.<TextView>view(delete, R.id.tvAccountNo).getText().toString());
        // The OTP is read from the last SMS once DeleteBene is open.
        String otp = otp();
        type(delete, R.id.etOTP, "1" + otp);
        click(delete, R.id.bttnTransfer);
        assertEquals("Invalid OTP", dialogText());
        // The refused code must leave the beneficiary in place.
        assertEquals(1, rows(page(dmr, 0)).size());
        type(delete, R.id.etOTP, otp);
        click(delete, R.id.bttnTransfer);
        waitFor(delete::isFinishing);
        assertEquals("Beneficiary deleted", ShadowToast.getTextOfLatestToast());
        // After the delete, pausing and resuming Dmr leaves the Beneficiaries page with no rows.
        c.pause().resume();
        assertEquals(0, rows(page(dmr, 0)).size());
    }
}
