/*
 * Tests user management: adding a user whose password comes by SMS and who can then log in,
 * listing the retailers and distributors under the logged-in user, and changing a password that
 * the next login must use. Spinner and grid adapters are read as "|"-joined item strings, so one
 * assertion can compare a whole list.
 */
package com.mobile.androidapprecharge;

import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Add user, Retailer and Distributor lists, Change password. */
public class UsersTest extends AppTest {

    /**
     * Puts "|" between items and nothing before the first; an empty adapter gives "".
     */
    private String items(Adapter a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            sb.append(i == 0 ? "" : "|").append(a.getItem(i));
        }
        return sb.toString();
    }

    /** Adds a user through Add User; returns the password the new user got by SMS. */
    private String addUser(Adduser add, String type, String pkg, String login) {
        select(view(add, R.id.spUsertype), type);
        Spinner packages = view(add, R.id.spPackage);
        // Packages load after a type is chosen. Waiting for more than one item and for the wanted
        // package keeps select from running on a list that has not loaded yet.
        waitFor(() -> packages.getAdapter() != null && packages.getAdapter().getCount() > 1
                && items(packages.getAdapter()).contains(pkg));
        // The form section lin is shown once a type is picked.
        assertEquals(View.VISIBLE, view(add, R.id.lin).getVisibility());
        select(packages, pkg);
        this.<TextView>view(add, R.id.etUsername).setText(login);
        this.<TextView>view(add, R.id.etName).setText("New " + login);
        this.<TextView>view(add, R.id.etNumber).setText("9811100000");
        this.<TextView>view(add, R.id.etAddress).setText("Pune");
        this.<TextView>view(add, R.id.etEmail).setText(login + "@example.com");
        click(add, R.id.bttnAdd);
        assertEquals(type + " " + login + " added. The password was sent by SMS to 9811100000", dialogText());
        String sms = server.lastSms();
        // The password is the last space-separated word of the SMS.
        return sms.substring(sms.lastIndexOf(' ') + 1);
    }

    @Test
    public void addUserOffersTheCallersTypesLoadsPackagesAndTheNewUserLogsIn() {
        loginWithReservedPassword("sadmin", "sadmin123");
        Adduser add = start(Adduser.class, null);
        Spinner types = view(add, R.id.spUsertype);
        // The types offered are those below the caller: sadmin sees three, while a Distributor
        // sees only Retailer.
        assertEquals(" - Select Usertype - |Super Distributor|Distributor|Retailer", items(types.getAdapter()));
        click(add, R.id.bttnAdd);
        assertEquals("Please select usertype", dialogText());

        String password = addUser(add, "Distributor", "Distributor Standard", "newdist");
        // After a successful add, the type spinner goes back to position 0.
        assertEquals(0, types.getSelectedItemPosition());
        login("newdist", password);
        assertEquals("Distributor", prefs().getString("Usertype", null));

        add = start(Adduser.class, null);
        types = view(add, R.id.spUsertype);
        assertEquals(" - Select Usertype - |Retailer", items(types.getAdapter()));
        password = addUser(add, "Retailer", "Retailer Premium", "newret");
        login("newret", password);
        assertEquals("Retailer", prefs().getString("Usertype", null));
    }

    private String list(Class<? extends RetailerList> cls) {
        RetailerList screen = start(cls, null);
        GridView grid = view(screen, R.id.gridView);
        waitFor(() -> grid.getAdapter() != null);
        return items(grid.getAdapter());
    }

    @Test
    public void retailerAndDistributorListsShowTheDownlineOfThatType() {
        login("admin", "admin123");
        assertEquals("Ramesh Mobile Shop (ret1)\nMobile: 9000000005\nMain ₹ 10000.00   DMR ₹ 5000.00"
                + "|Rekha Telecom (ret2)\nMobile: 9000000006\nMain ₹ 1000.00   DMR ₹ 500.00", list(RetailerList.class));
        assertEquals("Deepak Traders (dist1)\nMobile: 9000000004\nMain ₹ 10000.00   DMR ₹ 5000.00",
                list(DistributorList.class));

        login("dist1", "dist123");
        // dist1 has no distributor below it, so the list is empty and a Toast says so.
        assertEquals("", list(DistributorList.class));
        assertEquals("No record(s) found", ShadowToast.getTextOfLatestToast());
    }

    private void changePwd(String old, String next, String confirm) {
        ChangePwd screen = start(ChangePwd.class, null);
        this.<TextView>view(screen, R.id.etOldPwd).setText(old);
        this.<TextView>view(screen, R.id.etNewPwd).setText(next);
        this.<TextView>view(screen, R.id.etConPwd).setText(confirm);
        click(screen, R.id.bttnAdd);
    }

    @Test
    public void changePasswordNeedsTheOldOneAndTheNextLoginNeedsTheNewOne() {
        login("ret2", "ret123");
        changePwd("ret123", "newpass1", "newpass2");
        assertEquals("New password and confirm password not same", dialogText());
        changePwd("wrong", "newpass1", "newpass1");
        assertEquals("Old password is wrong", dialogText());
        // A rejected change leaves the saved Password as it was.
        assertEquals("ret123", prefs().getString("Password", null));

        changePwd("ret123", "newpass1", "newpass1");
        assertEquals("Password changed successfully", dialogText());
        // A successful change also updates the saved Password.
        assertEquals("newpass1", prefs().getString("Password", null));

        // Clearing preferences logs ret2 out, so the old password is then tried through the Login
        // screen.
        prefs().edit().clear().commit();
        Login login = start(Login.class, null);
        this.<TextView>view(login, R.id.etUsername).setText("ret2");
        this.<TextView>view(login, R.id.etPassword).setText("ret123");
        click(login, R.id.bttnLogin);
        assertEquals("Invalid login", dialogText());
        assertFalse(prefs().contains("Usertype"));
        login("ret2", "newpass1");
        assertEquals("Retailer", prefs().getString("Usertype", null));
    }
}
