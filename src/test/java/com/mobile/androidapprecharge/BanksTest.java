/*
 * Drives the bank screens against the per-test server started by AppTest, switching users by
 * logging in again within one test. The server's data persists through each test, so a delete done
 * as one user shows up in another user's screens later in the same test. The helpers wait for grid
 * row counts, read row views built straight from the adapter, and answer dialogs. After each
 * successful change, restarted checks that the list screen finished and started itself again.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Company bank details, banks (add, list, edit, delete) and the user's bank details (add, list, edit, delete). */
public class BanksTest extends AppTest {

    /**
     * Waits for an exact count, so it also waits for a list to shrink to zero. It fails with
     * "timed out" if the count never matches within waitFor's 15 s.
     */
    private GridView rows(Activity a, int count) {
        GridView grid = view(a, R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Builds a new row view from the adapter with no recycled view, so reading it does not depend
     * on the grid having been laid out.
     */
    private static View row(GridView grid, int i) {
        return grid.getAdapter().getView(i, null, grid);
    }

    /** Bank, type, name, number, IFSC and branch of a bank details row. */
    private static String detail(GridView grid, int i) {
        // Example output: "HDFC Bank|Saving|Ramesh Kumar|50100011112222|HDFC0000240|Andheri East".
        View r = row(grid, i);
        return String.join("|", text(r, R.id.tvBank), text(r, R.id.tvAccountType), text(r, R.id.tvAccountName),
                text(r, R.id.tvAccountNo), text(r, R.id.tvIFSC), text(r, R.id.tvBranch));
    }

    /** Waits for a my_dialog, taps its OK and returns its text. */
    private String tapOk() {
        // Accepts only a showing dialog that contains tvDialogText, so an alert dialog without
        // that view is not mistaken for the message dialog.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tvDialogText) != null;
        });
        Dialog d = ShadowDialog.getLatestDialog();
        String text = ((TextView) d.findViewById(R.id.tvDialogText)).getText().toString();
        d.findViewById(R.id.buttonOk).performClick();
        // Idles so the OK listener's work, such as finishing the screen, has run before the caller
        // checks it.
        idle();
        return text;
    }

    /** Taps OK on the success dialog (its text expected) of a list screen, which then starts itself again: the new one. */
    private <T extends Activity> T restarted(T screen, Class<T> cls, String expected) {
        assertEquals(expected, tapOk());
        assertTrue(screen.isFinishing());
        // Robolectric only records the started intent, so the new screen is built by hand with
        // start.
        assertEquals(cls.getName(), nextStarted(screen).getComponent().getClassName());
        return start(cls, null);
    }

    /** Taps the row's delete icon and answers Yes to "Are you sure?". */
    private void deleteAndConfirm(GridView grid, int i) {
        row(grid, i).findViewById(R.id.bttnDelete).performClick();
        idle();
        // No idle here; callers wait for the result through tapOk or restarted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void search(Activity a, String text) {
        this.<EditText>view(a, R.id.etNo).setText(text);
        click(a, R.id.bttnSearch);
    }

    @Test
    public void bankDetailsShowsTheParentsAccountsFilteredByTheActionBarSearch() {
        login("sd1", "sd123");
        Bankdetails screen = start(Bankdetails.class, null);
        // Two accounts are listed when the search is empty; the Pune and Nagpur queries then
        // narrow them to one and zero.
        GridView grid = rows(screen, 2);
        View hdfc = row(grid, 0);
        assertEquals("HDFC Bank|A/c No: 50200012345678|IFSC: HDFC0000240|Branch: Andheri East|Name: Recharge Company Pvt Ltd",
                String.join("|", text(hdfc, R.id.tvBank), text(hdfc, R.id.tvAccountNo), text(hdfc, R.id.tvIFSC),
                        text(hdfc, R.id.tvBranch), text(hdfc, R.id.tvAccountName)));

        SearchView search = find(screen.getWindow().getDecorView(), SearchView.class);
        // Passes false so the query is not submitted; the filter runs on text change alone.
        search.setQuery("Pune", false);
        idle();
        assertEquals("ICICI Bank", text(row(rows(screen, 1), 0), R.id.tvBank));
        search.setQuery("Nagpur", false);
        idle();
        rows(screen, 0);

        login("dist1", "dist123");
        BankDetalisList own = start(BankDetalisList.class, null);
        // dist1's single record is deleted here. ret1's Bank details screen is then expected to
        // list nothing and show the empty-list toast.
        deleteAndConfirm(rows(own, 1), 0);
        assertEquals("Bank details deleted", tapOk());
        login("ret1", "ret123");
        // Counting toasts first makes the wait see a new toast rather than one left from earlier
        // steps.
        int toasts = ShadowToast.shownToastCount();
        rows(start(Bankdetails.class, null), 0);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("No record(s) found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addBankAddsANameOnceAndRefusesAnEmptyOne() {
        login("admin", "admin123");
        AddBank screen = start(AddBank.class, null);
        EditText name = view(screen, R.id.etBankName);
        // An empty name is refused with a field error, and nothing is sent.
        click(screen, R.id.bttnAdd);
        assertEquals("Please enter Bank name", name.getError().toString());

        name.setText("Canara Bank");
        click(screen, R.id.bttnAdd);
        assertEquals("Bank Canara Bank added", dialogText());
        assertEquals("", name.getText().toString());
        name.setText("Canara Bank");
        click(screen, R.id.bttnAdd);
        // Adding the same name again must be refused, not create a second row.
        assertEquals("Bank Canara Bank already exists", dialogText());

        // The new bank comes last: the sixth row, at index 5, after the five seeded banks.
        GridView list = rows(start(BankList.class, null), 6);
        assertEquals("Canara Bank", text(row(list, 5), R.id.tvName));
    }

    @Test
    public void bankListSearchesRenamesAndDeletesBanks() {
        // The password contains URL-reserved characters, so every request these screens send must
        // encode it to succeed.
        loginWithReservedPassword("admin", "admin123");
        BankList screen = start(BankList.class, null);
        rows(screen, 5);
        // The lowercase query "hdfc" is expected to still match "HDFC Bank".
        search(screen, "hdfc");
        row(rows(screen, 1), 0).findViewById(R.id.bttnEdit).performClick();
        idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.etName);
        assertEquals("HDFC Bank", name.getText().toString());
        name.setText("");
        edit.findViewById(R.id.bttnUpdate).performClick();
        // An empty name shows a message and keeps the edit dialog open, so the same dialog is
        // reused below.
        assertEquals("Please enter the bank name", dialogText());
        name.setText("HDFC Bank Ltd");
        edit.findViewById(R.id.bttnUpdate).performClick();
        screen = restarted(screen, BankList.class, "Bank updated");
        GridView grid = rows(screen, 5);
        assertEquals("HDFC Bank Ltd", text(row(grid, 1), R.id.tvName));
        assertEquals("Axis Bank", text(row(grid, 3), R.id.tvName));
        // Deleting index 3 shifts Punjab National Bank up from index 4 to index 3.
        deleteAndConfirm(grid, 3);
        screen = restarted(screen, BankList.class, "Bank Axis Bank deleted");
        grid = rows(screen, 4);
        assertEquals("Punjab National Bank", text(row(grid, 3), R.id.tvName));
    }

    /**
     * Picks spinner items by label prefix, fills the four text fields, then submits.
     */
    private void fillDetails(AddBankDetails a, String bank, String type, String name, String no, String ifsc, String branch) {
        select(view(a, R.id.spBanks), bank);
        select(view(a, R.id.spAccountType), type);
        this.<EditText>view(a, R.id.etAccountname).setText(name);
        this.<EditText>view(a, R.id.etAccountNo).setText(no);
        this.<EditText>view(a, R.id.etIFSC).setText(ifsc);
        this.<EditText>view(a, R.id.etBranch).setText(branch);
        click(a, R.id.bttnAdd);
    }

    @Test
    public void addBankDetailsAddsSavingAndCurrentAccountsAndAsksForBankAndType() {
        login("ret1", "ret123");
        AddBankDetails screen = start(AddBankDetails.class, null);
        // Waiting for six entries ensures the bank list has arrived before the empty submit.
        waitFor(() -> this.<Spinner>view(screen, R.id.spBanks).getCount() == 6);
        click(screen, R.id.bttnAdd);
        // The checks run in order: bank first, then account type.
        assertEquals("Please select bank", dialogText());
        select(view(screen, R.id.spBanks), "HDFC Bank");
        click(screen, R.id.bttnAdd);
        assertEquals("Please select account type", dialogText());

        fillDetails(screen, "HDFC Bank", "Saving", "Ramesh Kumar", "50100011112222", "HDFC0000240", "Andheri East");
        assertEquals("Bank details added", dialogText());
        // After success the form is reset: the account number is cleared and the type goes back to
        // position 0.
        assertEquals("", this.<EditText>view(screen, R.id.etAccountNo).getText().toString());
        assertEquals(0, this.<Spinner>view(screen, R.id.spAccountType).getSelectedItemPosition());
        fillDetails(screen, "State Bank of India", "Current", "Ramesh Mobile Shop", "30011112222", "SBIN0000001", "Mumbai Fort");
        assertEquals("Bank details added", dialogText());

        GridView list = rows(start(BankDetalisList.class, null), 2);
        assertEquals("HDFC Bank|Saving|Ramesh Kumar|50100011112222|HDFC0000240|Andheri East", detail(list, 0));
        assertEquals("State Bank of India|Current|Ramesh Mobile Shop|30011112222|SBIN0000001|Mumbai Fort", detail(list, 1));
    }

    @Test
    public void bankDetailsListSearchesEditsAndDeletesTheUsersRecords() throws Exception {
        loginWithReservedPassword("admin", "admin123");
        BankDetalisList screen = start(BankDetalisList.class, null);
        assertEquals("HDFC Bank|Current|Recharge Company Pvt Ltd|50200012345678|HDFC0000240|Andheri East",
                detail(rows(screen, 2), 0));
        int toasts = ShadowToast.shownToastCount();
        // A query with no match shows the toast and leaves zero rows.
        search(screen, "Chennai");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("No record(s) found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(screen, 0).getCount());

        search(screen, "Pune");
        row(rows(screen, 1), 0).findViewById(R.id.bttnEdit).performClick();
        idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        Spinner type = edit.findViewById(R.id.spAccountType);
        // The bank spinner fills from the server after the dialog opens, so this waits before
        // checking that ICICI Bank is preselected.
        waitFor(() -> ((Spinner) edit.findViewById(R.id.spBanks)).getCount() > 1);
        assertEquals("ICICI Bank", ((Spinner) edit.findViewById(R.id.spBanks)).getSelectedItem());
        assertEquals("Saving", type.getSelectedItem());
        select(type, "Current");
        select(type, " - Select AccountType - ");
        ((EditText) edit.findViewById(R.id.etBranch)).setText("Pune Station");
        edit.findViewById(R.id.bttnUpdate).performClick();
        BankDetalisList again = restarted(screen, BankDetalisList.class, "Bank details updated");
        GridView grid = rows(again, 2);
        assertEquals("ICICI Bank|Current|Admin Owner|010401234567|ICIC0000104|Pune Station", detail(grid, 1));

        // Deleting HDFC at index 0 leaves only the ICICI record.
        deleteAndConfirm(grid, 0);
        grid = rows(restarted(again, BankDetalisList.class, "Bank details deleted"), 1);
        assertEquals("ICICI Bank", text(row(grid, 0), R.id.tvBank));

        serverUnreachable();
        row(grid, 0).findViewById(R.id.bttnEdit).performClick();
        // Opening the edit dialog with no server must show WebService's failure text as a toast.
        waitFor(() -> ShadowToast.showedToast("Error in request"));
    }
}
