/*
 * Robolectric tests for the recharge screens, run as a retailer logged in before each test with a
 * main balance of 10000. open() starts each screen with the title, image URL and opcode extras.
 * recharge() fills number and amount, checks that the confirm dialog repeats them and answers
 * Submit or Cancel. history() then reads Recharge History rows, flattened by texts() into
 * "|"-joined strings that assertListed matches on operator, number, amount and closing balance.
 * Each closing balance is 10000 minus the amounts charged plus a commission, traced where it is
 * asserted. Contacts supplies numbers for the contact pick, and the last test reads the commission
 * list.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Prepaid, Postpaid, DTH, Data card, Electricity recharges and the Commission list. */
public class RechargeTest extends AppTest {

    @Before
    public void loginRetailer() {
        login("ret1", "ret123"); // Main balance 10000
    }

    /** Opens a recharge screen with the extras HomeFragment gives for a picked operator. */
    private <T extends Activity> T open(Class<T> cls, String title, String opcode) {
        Intent i = new Intent();
        i.putExtra("title", title);
        // The image URL is built from the server's img folder and the opcode, for example
        // img/AT.png for Airtel.
        i.putExtra("image", server.url() + "img/" + opcode + ".png");
        i.putExtra("opcode", opcode);
        return start(cls, i);
    }

    private void type(Activity a, int id, String text) {
        this.<TextView>view(a, id).setText(text);
    }

    private String text(Activity a, int id) {
        return this.<TextView>view(a, id).getText().toString();
    }

    /** Recharge, then Submit (or Cancel) in confirm_recharge; returns the dialog text that follows (null on Cancel). */
    private String recharge(Activity a, String number, String amount, boolean submit) {
        // A null number keeps what etMobile already holds, as after a contact pick.
        if (number != null) type(a, R.id.etMobile, number);
        type(a, R.id.etAmount, amount);
        click(a, R.id.bttnRecharge);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog must echo the number and the amount after the rupee sign.
        assertEquals(text(a, R.id.etMobile), ((TextView) confirm.findViewById(R.id.tvMobile)).getText().toString());
        assertEquals("\u20B9 " + amount, ((TextView) confirm.findViewById(R.id.tvAmount)).getText().toString());
        confirm.findViewById(submit ? R.id.bttnSubmit : R.id.bttnCancel).performClick();
        idle();
        // Cancel sends nothing, so there is no dialog text to return.
        return submit ? dialogText() : null;
    }

    private static void assertOk(String reply, String amount, String number) {
        // Callers pass the amount with two decimals, for example 479 as "479.00".
        assertTrue(reply, reply.startsWith("Recharge of Rs " + amount + " to " + number + " successful. Operator ref OP"));
    }

    /** Texts of a row, joined by "|". */
    private static String texts(View v) {
        // A TextView yields its text, a group joins the non-empty texts of its children depth
        // first with "|", and any other view yields "". A plan row therefore starts "479|56 days".
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        List<String> parts = new ArrayList<>();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) parts.add(t);
            }
        }
        return String.join("|", parts);
    }

    /** The rows Recharge History shows for today (the stand-in's getrecharges list). */
    private List<String> history() {
        Rechargehistory h = start(Rechargehistory.class, null);
        GridView grid = view(h, R.id.gridView);
        // The wait needs at least one row, so this is only called after a successful recharge.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            rows.add(texts(grid.getAdapter().getView(i, null, grid)));
        }
        return rows;
    }

    private void assertListed(String row, String operator, String number, String amount, String closing) {
        // The operator label, number and amount lead the row; the closing balance and status
        // follow later.
        assertTrue(row, row.startsWith(operator + "|Number: " + number + "|Amount: \u20B9 " + amount + "|"));
        assertTrue(row, row.contains("|Closing Bal: \u20B9 " + closing + "|Status: Success|"));
    }

    @Test
    public void prepaidPlanFillsAmountRechargeIsListedAndOverBalanceIsRefused() {
        Prepaid p = open(Prepaid.class, "Airtel", "AT");
        RecyclerView plans = view(p, R.id.recyclerView);
        // Two plans load into the list before anything is tapped.
        waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 2);
        // Recharge with no number is refused first.
        click(p, R.id.bttnRecharge);
        assertEquals("Please enter mobile no", dialogText());

        idle();
        // The plan at position 1 is the 479 one, and tapping it copies the price into etAmount.
        View plan = plans.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(texts(plan), texts(plan).startsWith("479|56 days"));
        plan.performClick();
        assertEquals("479", text(p, R.id.etAmount));
        assertOk(recharge(p, "9876543210", "479", true), "479.00", "9876543210");
        // A successful recharge clears the amount field.
        assertEquals("", text(p, R.id.etAmount));

        // 10000 - 479 + 3% commission; then an amount above what is left
        assertEquals("Insufficient balance. Your balance is Rs 9535.37", recharge(p, "9876543210", "9536", true));
        // 479 × 3% = 14.37 comes back, so 9535.37 is left and 9536 exceeds it; the refused amount
        // stays in the field.
        assertEquals("9536", text(p, R.id.etAmount));

        List<String> rows = history();
        // Only the successful recharge is listed; the refused one adds no row.
        assertEquals(1, rows.size());
        assertListed(rows.get(0), "Airtel Mobile", "9876543210", "479.00", "9535.37");
    }

    @Test
    public void postpaidBillIsPaidOnSubmitOnly() {
        Postpaid p = open(Postpaid.class, "Airtel Postpaid", "ATP");
        type(p, R.id.etMobile, "9811122233");
        // With a number but no amount, the check stops on the amount.
        click(p, R.id.bttnRecharge);
        assertEquals("Please enter amount", dialogText());

        // Cancelled at the confirm dialog, so the 700 is never charged and history holds one row.
        recharge(p, "9811122233", "700", false);
        assertOk(recharge(p, "9811122233", "250", true), "250.00", "9811122233");

        List<String> rows = history();
        assertEquals(1, rows.size());
        // 10000 − 250 = 9750, and 2.50 back gives 9752.50.
        assertListed(rows.get(0), "Airtel Postpaid Postpaid", "9811122233", "250.00", "9752.50");
    }

    @Test
    public void dthInfoTellsTheLastRechargeOfTheNumber() {
        DTH d = open(DTH.class, "Tata Play", "TSK");
        // The info button checks the subscriber number first.
        click(d, R.id.bttnOffer);
        assertEquals("Please enter subscriber no", dialogText());

        type(d, R.id.etMobile, "1122334455");
        click(d, R.id.bttnOffer);
        // Before any recharge, the info says none was found on this account.
        assertEquals("Number: 1122334455\nOperator: Tata Play\nNo recharge of this number found on your account.",
                dialogText());

        assertOk(recharge(d, "1122334455", "300", true), "300.00", "1122334455");
        // The number is typed again before asking for info a second time.
        type(d, R.id.etMobile, "1122334455");
        click(d, R.id.bttnOffer);
        String info = dialogText();
        // After the recharge of 300, the info names it with status, operator and a reference.
        assertTrue(info, info.startsWith("Number: 1122334455\nOperator: Tata Play\nLast recharge: Rs 300.00 on "));
        assertTrue(info, info.contains(" (Success, Tata Play, ref OP"));

        List<String> rows = history();
        // 10000 − 300 + 9.00 = 9709.00.
        assertListed(rows.get(0), "Tata Play DTH", "1122334455", "300.00", "9709.00");
    }

    /** Contacts as the phone holds them: id -> number. */
    public static class Contacts extends ContentProvider {
        /**
         * The tests pick contacts 1 and 2, whose numbers carry spaces, a country prefix or a dash.
         */
        static final String[] NUMBERS = {"", "+91 98765 43210", "98765-43211"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone queries return the NUMBERS entry at the index formed by the digits of the
            // selection, so a selection naming contact 2 gives "98765-43211".
            if (uri.getPath().startsWith("/data/phones")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                c.addRow(new Object[]{NUMBERS[Integer.parseInt(selection.replaceAll("\\D", ""))]});
                return c;
            }
            // Any other query returns one contact whose id and name come from the URI's last
            // segment, flagged as having a phone.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            c.addRow(new Object[]{uri.getLastPathSegment(), "Contact " + uri.getLastPathSegment(), "1"});
            return c;
        }

        /**
         * Only query is used; the other operations answer nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private String pickContact(Datacard d, int id) {
        click(d, R.id.imgContact);
        // The contact button must start a pick for a result.
        ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result is delivered as RESULT_OK with the contact URI for id, and idle() lets the
        // screen look up the number.
        shadowOf(d).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + id)));
        idle();
        return text(d, R.id.etMobile);
    }

    @Test
    public void datacardContactPickKeepsTheLastTenDigits() {
        // Registers Contacts under the contacts authority so the screen's queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Datacard d = open(Datacard.class, "JioFi", "JDC");
        // An empty number is refused.
        click(d, R.id.bttnRecharge);
        assertEquals("Please enter datacard no", dialogText());

        // Contact 2's "98765-43211" has ten digits once the dash goes: 9876543211.
        assertEquals("9876543211", pickContact(d, 2));
        // Contact 1's "+91 98765 43210" has twelve digits; keeping the last ten drops the 91 and
        // gives 9876543210.
        assertEquals("9876543210", pickContact(d, 1));
        // null keeps the picked number in etMobile.
        assertOk(recharge(d, null, "500", true), "500.00", "9876543210");

        // 10000 − 500 + 10.00 = 9510.00.
        assertListed(history().get(0), "JioFi Data Card", "9876543210", "500.00", "9510.00");
    }

    @Test
    public void electricityMsedcSendsBillingUnitAndCycle() {
        Electricity e = open(Electricity.class, "Maharashtra State Electricity", "MSEDC");
        // MSEDC shows the billing unit field and hides the subdivision row.
        assertEquals(View.VISIBLE, view(e, R.id.etBillingUnit).getVisibility());
        assertEquals(View.GONE, view(e, R.id.llSubdivision).getVisibility());
        click(e, R.id.bttnRecharge);
        // The billing unit is checked first.
        assertEquals("Please enter billing unit", dialogText());

        type(e, R.id.etBillingUnit, "4521");
        type(e, R.id.etProcessingCycle, "07");
        assertOk(recharge(e, "170010012345", "1200", true), "1200.00", "170010012345");
        // 10000 − 1200 + 6.00 = 8806.00.
        assertListed(history().get(0), "Maharashtra State Electricity Electricity", "170010012345", "1200.00",
                "8806.00");
    }

    /** Opens the subdivision / city list; returns its names, then filters, taps the first row and presses Ok. */
    private List<String> pickArea(Electricity e, String search) {
        // The list dialog is filled by a request, so the wait is for a showing dialog with its
        // listView.
        click(e, R.id.imgSubdivisioncode);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = list.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        // Names are read before filtering, so the returned list is the full one.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add(texts(lv.getAdapter().getView(i, null, lv)));
        ((TextView) list.findViewById(R.id.search)).setText(search);
        ListAdapter a = lv.getAdapter();
        // Filtering may finish later, so the wait is until one row remains in the same adapter.
        waitFor(() -> a.getCount() == 1);
        // Tapping the only remaining row selects it, and the positive button writes its code into
        // etSubdivisioncode.
        a.getView(0, null, lv).performClick();
        list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return names;
    }

    @Test
    public void electricityJharAndTplPayWithTheCodePickedFromTheirList() {
        Electricity e = open(Electricity.class, "Jharkhand Bijli Vitran", "JHAR");
        // JHAR hides the billing unit and needs a subdivision code picked from the list.
        assertEquals(View.GONE, view(e, R.id.etBillingUnit).getVisibility());
        click(e, R.id.bttnRecharge);
        assertEquals("Please select subdivision code", dialogText());
        // "dh" leaves only Dhanbad, whose code is DHN02.
        assertEquals(List.of("Ranchi Urban", "Dhanbad", "Jamshedpur"), pickArea(e, "dh"));
        assertEquals("DHN02", text(e, R.id.etSubdivisioncode));
        assertOk(recharge(e, "5500112233", "800", true), "800.00", "5500112233");

        // TPL asks for a city through the same list button, and "Su" leaves Surat with code SUR.
        Electricity t = open(Electricity.class, "Torrent Power", "TPL");
        click(t, R.id.bttnRecharge);
        assertEquals("Please select city", dialogText());
        assertEquals(List.of("Ahmedabad", "Surat", "Bhiwandi"), pickArea(t, "Su"));
        assertEquals("SUR", text(t, R.id.etSubdivisioncode));
        assertOk(recharge(t, "7700112233", "600", true), "600.00", "7700112233");

        // Newest first: 10000 − 800 + 4.00 = 9204.00, then 9204 − 600 + 3.00 = 8607.00.
        List<String> rows = history();
        assertListed(rows.get(0), "Torrent Power Electricity", "7700112233", "600.00", "8607.00");
        assertListed(rows.get(1), "Jharkhand Bijli Vitran Electricity", "5500112233", "800.00", "9204.00");
    }

    @Test
    public void commissionListsEachServiceWithItsOperatorsAndAmounts() {
        // System.out is captured while Comm starts and is restored in finally, even if the start
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        Comm c;
        try {
            c = start(Comm.class, null);
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString(), printed.toString().contains("ret123"));   // the URL is printed without the password
        ExpandableListView lv = view(c, R.id.lvExp);
        // The adapter is set once the commission request has returned.
        waitFor(() -> lv.getExpandableListAdapter() != null);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        // One text per group header, in order.
        for (int g = 0; g < a.getGroupCount(); g++) groups.add(texts(a.getGroupView(g, false, null, lv)));
        assertEquals(List.of("Prepaid", "DTH", "Postpaid", "Data Card", "Electricity", "Gas", "Insurance",
                "Landline"), groups);

        List<String> prepaid = new ArrayList<>();
        for (int i = 0; i < a.getChildrenCount(0); i++) prepaid.add(texts(a.getChildView(0, i, false, null, lv)));
        // Operator and commission: Airtel's 3.00 matches the 14.37 credited on the prepaid
        // recharge of 479.
        assertEquals(List.of("Airtel|3.00", "Jio|2.50", "Vi|3.50", "BSNL|4.00"), prepaid);
        // Group 5 is Gas, with one operator.
        assertEquals(1, a.getChildrenCount(5));
        assertEquals("Mahanagar Gas|0.50", texts(a.getChildView(5, 0, true, null, lv)));
    }
}
