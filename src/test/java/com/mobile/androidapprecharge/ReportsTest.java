/*
 * Checks the recharge, DMR, downline and account report screens and the account statement against
 * records made at the start of each test. Each test first sends two recharges and one IMPS
 * transfer for ret1 as plain HTTP GETs, then logs in and opens the screen. Rows are read back as
 * text by walking each row's view tree and putting a "|" after every TextView's text, so one
 * assertion can compare a whole row. Filters are tried by changing a spinner, a text field or the
 * date range. An empty result is confirmed by the "No data found" Toast.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge, DMR, downline and account reports and the account statement, after ret1's two recharges and one transfer. */
public class ReportsTest extends AppTest {

    /**
     * Computed once per test instance in dd-MM-yyyy, the form the rows' Date column is compared
     * against.
     */
    private final String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

    /** ret1 recharges Airtel 100 and Jio 200 and sends 500 by IMPS, straight to the stand-in. */
    private void twoRechargesAndATransfer() throws Exception {
        // Credentials go as query parameters on every call. The amounts fix the balances asserted
        // later: ret1's Main wallet goes from 10000 to 9903 after Airtel (cost 97), then to 9708
        // after Jio (cost 195).
        String me = "UserName=ret1&Password=ret123&";
        get("MobRecharge.aspx?" + me + "circlecode=12&operatorcode=AT&number=9800000001&amount=100&rechargeType=Mobile&dob=na");
        get("MobRecharge.aspx?" + me + "circlecode=12&operatorcode=JIO&number=9800000002&amount=200&rechargeType=Mobile&dob=na");
        get("dmr.aspx?" + me + "mode=IMPS&mobile=9876543210&Amount=500&beneid=1");
    }

    /**
     * Fails the test at once, with the body as the message, unless the reply holds a Success
     * status, so no report assertion runs on records that were not created.
     */
    private void get(String query) throws Exception {
        // The query is appended straight to server.url(), so that base has to end with the path
        // separator.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + query).openConnection();
        // getInputStream throws for an HTTP error status, which also fails the test.
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("<status>Success</status>"));
    }

    /**
     * Clicking the field opens its date picker, then the date is set and OK is pressed. Months are
     * zero-based as in DatePicker, so 0 is January and 11 is December.
     */
    private void pickDate(Activity a, int field, int year, int month, int day) {
        click(a, field);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run the date-set callback, so the field shows the new date before
        // the next step.
        idle();
    }

    /** From 01-01-2020 to 31-12-2020: before every record. */
    private void pickLastYears(Activity a) {
        pickDate(a, R.id.etFrom, 2020, 0, 1);
        pickDate(a, R.id.etTo, 2020, 11, 31);
    }

    /**
     * Waits for exactly count rows, so an adapter left from the previous search cannot pass. A
     * count of 0 waits for an emptied list.
     */
    private GridView rows(Activity a, int count) {
        GridView grid = view(a, R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    private String row(GridView grid, int i) {
        // Builds a fresh row view from the adapter instead of reading a child on screen, so rows
        // outside the visible area can be read too.
        return texts(grid.getAdapter().getView(i, null, grid));
    }

    /**
     * Flattens depth-first: a TextView (Buttons included) gives its text plus "|", a ViewGroup
     * gives its children's results in order, and any other view gives "". For example, a row
     * holding Name and Number TextViews gives "Name|Number|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Clicks the button and waits for the screen's empty-result Toast. */
    private void searchFindsNothing(Activity a, int button) {
        // Counts Toasts before the click, so an older Toast with the same text cannot end the
        // wait.
        int shown = ShadowToast.shownToastCount();
        click(a, button);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
    }

    /** A tap on a history row opens no screen (and throws nothing). */
    private void tapOpensNothing(Activity a, GridView grid) {
        while (nextStarted(a) != null) idle();   // drain the earlier starts
        // Only position 0 is tapped, so the grid needs at least one row.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        assertNull(nextStarted(a));
    }

    @Test
    public void rechargeHistoryListsTheRechargesAndFiltersThemByNumberStatusAndDate() throws Exception {
        twoRechargesAndATransfer();
        login("ret1", "ret123");
        Rechargehistory screen = start(Rechargehistory.class, null);
        // Two rows: the DMR transfer is not a recharge, so only the Airtel and Jio recharges are
        // listed.
        GridView grid = rows(screen, 2);
        tapOpensNothing(screen, grid);
        // The later Jio recharge is row 0. Its closing balance of 9708 is the 9903 left after
        // Airtel less Jio's cost of 195. Everything from "Id: " on is cut off because the id
        // differs per run.
        assertEquals("Jio Mobile|Number: 9800000002|Amount: ₹ 200.00|Cost: ₹ 195.00|Comm: ₹ 5.00|Closing Bal: ₹ 9708.00"
                + "|Status: Success|Date: " + today + "|", row(grid, 0).replaceAll("Id: .*", ""));
        // The id and the operator reference differ per run, so they are matched by pattern only.
        assertTrue(row(grid, 0), row(grid, 0).matches(".*Id: \\d+\\|Operator Ref: OP\\w+\\|Dispute: No\\|.*"));
        assertEquals("All", ((Spinner) view(screen, R.id.spUsers)).getItemAtPosition(0));

        this.<TextView>view(screen, R.id.etNo).setText("9800000001");
        click(screen, R.id.bttnSearch);
        assertTrue(row(rows(screen, 1), 0).startsWith("Airtel Mobile|Number: 9800000001|Amount: ₹ 100.00|"));

        // Clears the number so that only the status spinner narrows the search. No recharge
        // failed, so Failure finds nothing.
        this.<TextView>view(screen, R.id.etNo).setText("");
        select(view(screen, R.id.spUsers), "Failure");
        searchFindsNothing(screen, R.id.bttnSearch);
        select(view(screen, R.id.spUsers), "Success");
        click(screen, R.id.bttnSearch);
        rows(screen, 2);
        // A range in 2020 lies before today's records, so the search is empty and the adapter is
        // emptied too.
        pickLastYears(screen);
        searchFindsNothing(screen, R.id.bttnSearch);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void dmrHistoryListsTheTransferFilteredByTheSearchAndTheDates() throws Exception {
        twoRechargesAndATransfer();
        login("ret1", "ret123");
        Dmrhistory screen = start(Dmrhistory.class, null);
        // Total 510 is the 500 amount plus a 10 charge, and Closing Bal 4490 is the 5000 DMR
        // balance less 510.
        String row = row(rows(screen, 1), 0);
        tapOpensNothing(screen, rows(screen, 1));
        assertTrue(row, row.startsWith("Amit Sharma|Bank: State Bank of India|A/c No: 12345678901|IFSC: SBIN0000001"
                + "|Mode: IMPS|Amount: ₹ 500.00|Total: ₹ 510.00|Comm: ₹ 10.00|Closing Bal: ₹ 4490.00|Status: Success"
                + "|Date: " + today + "|Id: "));
        assertTrue(row, row.matches(".*\\|Ref: TR\\w+\\|"));

        // setQuery with false does not submit, yet the rows still narrow: NEFT matches nothing and
        // IMPS brings the row back.
        SearchView search = find(screen.getWindow().getDecorView(), SearchView.class);
        search.setQuery("NEFT", false);
        idle();
        rows(screen, 0);
        search.setQuery("IMPS", false);
        idle();
        rows(screen, 1);

        pickLastYears(screen);
        searchFindsNothing(screen, R.id.bttnSearch);
    }

    @Test
    public void downlineReportListsTheChosenDownlineUsersRecharges() throws Exception {
        twoRechargesAndATransfer();
        // Logged in as dist1, the report lists ret1's recharges with ret1's cost and closing
        // balance, plus a User column.
        login("dist1", "dist123");
        DownlineReport screen = start(DownlineReport.class, null);
        GridView grid = rows(screen, 2);
        tapOpensNothing(screen, grid);
        assertTrue(row(grid, 1), row(grid, 1).startsWith("Airtel Mobile|Number: 9800000001|Amount: ₹ 100.00|Cost: ₹ 97.00"
                + "|Comm: ₹ 3.00|Closing Bal: ₹ 9903.00|Status: Success|Date: " + today + "|Id: "));
        assertTrue(row(grid, 1), row(grid, 1).endsWith("|Dispute: No|User: ret1|"));

        // ret2 made no recharges, so choosing it gives the empty-result Toast.
        select(view(screen, R.id.spUsers), "ret2");
        searchFindsNothing(screen, R.id.bttnSearch);
        select(view(screen, R.id.spUsers), "ret1");
        click(screen, R.id.bttnSearch);
        rows(screen, 2);
        pickLastYears(screen);
        searchFindsNothing(screen, R.id.bttnSearch);
    }

    @Test
    public void accountReportShowsTheMainLedgerByTypeAndDate() throws Exception {
        twoRechargesAndATransfer();
        login("ret1", "ret123");
        AccountReport screen = start(AccountReport.class, null);
        TableLayout table = view(screen, R.id.table);
        // Row 0 is the header, so five children mean four entries: a RECHARGE line and a
        // COMMISSION line for each recharge.
        waitFor(() -> table.getChildCount() == 5);
        assertEquals("ID|CREDIT|DEBIT|BALANCE|TYPE|USER|DATE|", texts(table.getChildAt(0)));
        // Newest first: Jio's debit of 200 takes 9903 to 9703, and its commission of 5 then brings
        // it to 9708.
        assertTrue(texts(table.getChildAt(1)), texts(table.getChildAt(1)).matches("\\d+\\|5.00\\|0.00\\|9708.00\\|COMMISSION\\|RET1\\|" + today + "\\|"));
        assertTrue(texts(table.getChildAt(2)), texts(table.getChildAt(2)).matches("\\d+\\|0.00\\|200.00\\|9703.00\\|RECHARGE\\|RET1\\|" + today + "\\|"));

        select(view(screen, R.id.spUsers), "Recharge");
        click(screen, R.id.bttnSearch);
        // The header plus the two RECHARGE lines. Row 2 is Airtel's debit of 100, taking 10000 to
        // 9900.
        waitFor(() -> table.getChildCount() == 3);
        assertTrue(texts(table.getChildAt(2)), texts(table.getChildAt(2)).contains("|100.00|9900.00|RECHARGE|"));

        select(view(screen, R.id.spUsers), "Credit");
        searchFindsNothing(screen, R.id.bttnSearch);
        // An empty result leaves only the header row.
        assertEquals(1, table.getChildCount());
        select(view(screen, R.id.spUsers), "All");
        pickLastYears(screen);
        searchFindsNothing(screen, R.id.bttnSearch);
    }

    /**
     * Returns the text after the first "₹ ", e.g. "Opening ₹ 10000.00" gives "10000.00". A text
     * without it gives the text from index 1, since indexOf returns -1.
     */
    private String figure(Activity a, int id) {
        String text = this.<TextView>view(a, id).getText().toString();
        return text.substring(text.indexOf("₹ ") + 2);
    }

    @Test
    public void accountStatementSumsTheLedgerOfThePeriodChosenFromTheMenu() throws Exception {
        twoRechargesAndATransfer();
        login("ret1", "ret123");
        Acstmt screen = start(Acstmt.class, null);
        // The username label filling in shows that the statement has loaded.
        waitFor(() -> this.<TextView>view(screen, R.id.tvUsername).getText().toString().equals("ret1 (9000000005)"));
        // Main wallet: opening 10000, recharges 100 + 200 = 300, commission 3 + 5 = 8, no
        // surcharge, closing 10000 - 300 + 8 = 9708.
        assertEquals("10000.00 300.00 8.00 0.00 9708.00", figure(screen, R.id.bttnOpBal) + " " + figure(screen, R.id.bttnTotalRecharge)
                + " " + figure(screen, R.id.bttnCommission) + " " + figure(screen, R.id.bttnSurcharge) + " " + figure(screen, R.id.bttnCloBal));
        // DMR wallet: opening 5000, transfers 500, surcharge 10, closing 5000 - 500 - 10 = 4490.
        assertEquals("5000.00 500.00 10.00 4490.00", figure(screen, R.id.bttnOpBal2) + " " + figure(screen, R.id.bttnTotalRecharge2)
                + " " + figure(screen, R.id.bttnSurcharge2) + " " + figure(screen, R.id.bttnCloBal2));

        pickLastYears(screen);
        // The new range is applied through the options menu item.
        shadowOf(screen).clickMenuItem(R.id.mybutton);
        // Nothing moved in 2020, so each closing balance equals its opening balance.
        waitFor(() -> figure(screen, R.id.bttnTotalRecharge).equals("0.00"));
        assertEquals("10000.00 0.00 10000.00", figure(screen, R.id.bttnOpBal) + " " + figure(screen, R.id.bttnCommission)
                + " " + figure(screen, R.id.bttnCloBal));
        assertEquals("5000.00 0.00 5000.00", figure(screen, R.id.bttnOpBal2) + " " + figure(screen, R.id.bttnTotalRecharge2)
                + " " + figure(screen, R.id.bttnCloBal2));
    }
}
