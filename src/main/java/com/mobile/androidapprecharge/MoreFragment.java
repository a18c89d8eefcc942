/*
 * Builds a menu screen inside a host activity: a news line coloured from the "MyPrefs"
 * preferences, a button that opens Acstmt, and a grid of tiles chosen by the stored "Usertype".
 * The tiles come from two parallel arrays, labels in gridViewString and drawables in
 * gridViewImageId, so index i of one pairs with index i of the other in the adapter. A tap is
 * routed by the label text at the tapped position, not by the position itself, so a label must be
 * spelled the same in its array and in the click handler. The Logout tile empties the preferences
 * and restarts at Login.
 */
package com.mobile.androidapprecharge;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

public class MoreFragment extends Fragment {

    /**
     * Adapter built in each onCreateView from the two arrays below; the grid draws its tiles from
     * it.
     */
    CustomGridViewActivity gridAdapter;
    /**
     * Tile labels for the current user type; stays null when the stored type matches none of the
     * branches. The click handler reads it by position, so it must be the same array the adapter
     * was given.
     */
    String[] gridViewString;
    /**
     * Drawable ids matched by index to gridViewString; each branch builds both arrays with the
     * same length (16, 17, 17, 17 or 7 entries).
     */
    int[] gridViewImageId;
    /**
     * Opened on the "MyPrefs" file, the same file the Logout tile clears.
     */
    SharedPreferences SharedPrefs;
    TextView tvNews;
    Button bttnAcstmt;

    public MoreFragment() {
        // Required empty public constructor
    }
    /**
     * Inflates the layout, wires the news line and the statement button, picks the tile set from
     * "Usertype", then attaches the adapter and the click routing before returning the inflated
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.more_fragment, container, false);

        bttnAcstmt = (Button) view.findViewById(R.id.bttnAcstmt);
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        tvNews = (TextView) view.findViewById(R.id.tvNews);
        // Color.parseColor throws on null, so a missing "color" (no login) falls back to black
        tvNews.setTextColor(Color.parseColor(SharedPrefs.getString("color", "#000000")));
        // A missing "news" value gives null, which TextView shows as empty text.
        tvNews.setText(SharedPrefs.getString("news", null));
        // A TextView whose ellipsize mode is marquee scrolls only while selected, so the line is
        // selected here rather than waiting for focus.
        tvNews.setSelected(true);

        bttnAcstmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The statement button is wired for every user type and opens Acstmt with no
                // extras.
                startActivity(new Intent(getActivity(), Acstmt.class));
            }
        });

        // "Usertype" is empty when never stored (no login): no branch matches and no tile shows;
        // each branch below repeats the same read.
        if (SharedPrefs.getString("Usertype", "").equals("Distributor")) {
            // Distributors get 16 tiles and no "Distributor List"; position 2 is "Retailer List"
            // with the dislist icon, so a tap there starts RetailerList.
            gridViewString = new String[]{
                    "Add Users",
                    "Credit & Debit",
                    "Retailer List",
                    "Commission",
                    "Bank Details",
                    "Recharge History",
                    "DMR History",
                    "Downline Transactions",
                    "Account Report",
                    "Payment Request",
                    "User Payment Request",
                    "Add bank",
                    "Bank list",
                    "Add bank details",
                    "Bank details list",
                    "Logout",
            };

            gridViewImageId = new int[]{
                    R.drawable.adduser,
                    R.drawable.credit,
                    R.drawable.dislist,
                    R.drawable.comm,
                    R.drawable.bankdetails,
                    R.drawable.rechargetrans,
                    R.drawable.dmrtrans,
                    R.drawable.downline,
                    R.drawable.accountfills,
                    R.drawable.paymentreq,
                    R.drawable.userpaymentreq,
                    R.drawable.addbank,
                    R.drawable.banklist,
                    R.drawable.addbank,
                    R.drawable.banklist,
                    R.drawable.logout,
            };
        } else if (SharedPrefs.getString("Usertype", "").equals("Super Distributor")) {
            // Super Distributor, Administrator and Super Admin get the same 17 tiles; "Distributor
            // List" sits at position 2, pushing "Retailer List" to 3, and both use the dislist
            // icon.
            gridViewString = new String[]{
                    "Add Users",
                    "Credit & Debit",
                    "Distributor List",
                    "Retailer List",
                    "Commission",
                    "Bank Details",
                    "Recharge History",
                    "DMR History",
                    "Downline Transactions",
                    "Account Report",
                    "Payment Request",
                    "User Payment Request",
                    "Add bank",
                    "Bank list",
                    "Add bank details",
                    "Bank details list",
                    "Logout",
            };

            gridViewImageId = new int[]{
                    R.drawable.adduser,
                    R.drawable.credit,
                    R.drawable.dislist,
                    R.drawable.dislist,
                    R.drawable.comm,
                    R.drawable.bankdetails,
                    R.drawable.rechargetrans,
                    R.drawable.dmrtrans,
                    R.drawable.downline,
                    R.drawable.accountfills,
                    R.drawable.paymentreq,
                    R.drawable.userpaymentreq,
                    R.drawable.addbank,
                    R.drawable.banklist,
                    R.drawable.addbank,
                    R.drawable.banklist,
                    R.drawable.logout,
            };
        } else if (SharedPrefs.getString("Usertype", "").equals("Administrator")) {
            // Same 17 labels and icons as the Super Distributor branch; a change to these lists
            // has to be repeated in each branch that carries them.
            gridViewString = new String[]{
                    "Add Users",
                    "Credit & Debit",
                    "Distributor List",
                    "Retailer List",
                    "Commission",
                    "Bank Details",
                    "Recharge History",
                    "DMR History",
                    "Downline Transactions",
                    "Account Report",
                    "Payment Request",
                    "User Payment Request",
                    "Add bank",
                    "Bank list",
                    "Add bank details",
                    "Bank details list",
                    "Logout",
            };

            gridViewImageId = new int[]{
                    R.drawable.adduser,
                    R.drawable.credit,
                    R.drawable.dislist,
                    R.drawable.dislist,
                    R.drawable.comm,
                    R.drawable.bankdetails,
                    R.drawable.rechargetrans,
                    R.drawable.dmrtrans,
                    R.drawable.downline,
                    R.drawable.accountfills,
                    R.drawable.paymentreq,
                    R.drawable.userpaymentreq,
                    R.drawable.addbank,
                    R.drawable.banklist,
                    R.drawable.addbank,
                    R.drawable.banklist,
                    R.drawable.logout,
            };
        } else if (SharedPrefs.getString("Usertype", "").equals("Super Admin")) {
            gridViewString = new String[]{
                    "Add Users",
                    "Credit & Debit",
                    "Distributor List",
                    "Retailer List",
                    "Commission",
                    "Bank Details",
                    "Recharge History",
                    "DMR History",
                    "Downline Transactions",
                    "Account Report",
                    "Payment Request",
                    "User Payment Request",
                    "Add bank",
                    "Bank list",
                    "Add bank details",
                    "Bank details list",
                    "Logout",
            };

            gridViewImageId = new int[]{
                    R.drawable.adduser,
                    R.drawable.credit,
                    R.drawable.dislist,
                    R.drawable.dislist,
                    R.drawable.comm,
                    R.drawable.bankdetails,
                    R.drawable.rechargetrans,
                    R.drawable.dmrtrans,
                    R.drawable.downline,
                    R.drawable.accountfills,
                    R.drawable.paymentreq,
                    R.drawable.userpaymentreq,
                    R.drawable.addbank,
                    R.drawable.banklist,
                    R.drawable.addbank,
                    R.drawable.banklist,
                    R.drawable.logout,
            };
        }else if (SharedPrefs.getString("Usertype", "").equals("Retailer") || SharedPrefs.getString("Usertype", "").equals("User") || SharedPrefs.getString("Usertype", "").equals("API User")) {
            // Retailer, User and API User share a 7-tile set of their own reports and requests,
            // ending with Logout at position 6.
            gridViewString = new String[]{
                    "Commission",
                    "Bank Details",
                    "Recharge History",
                    "DMR History",
                    "Account Report",
                    "Payment Request",
                    "Logout",
            };

            gridViewImageId = new int[]{
                    R.drawable.comm,
                    R.drawable.bankdetails,
                    R.drawable.rechargetrans,
                    R.drawable.dmrtrans,
                    R.drawable.accountfills,
                    R.drawable.paymentreq,
                    R.drawable.logout,
            };
        }
        // The adapter gets getActivity() as its context and both arrays as built above; with no
        // matching user type both arrays are still null here.
        gridAdapter = new CustomGridViewActivity(getActivity(), gridViewString, gridViewImageId);
        GridView grid = (GridView) view.findViewById(R.id.grid_view_image_text);
        grid.setAdapter(gridAdapter);
        // position indexes gridViewString directly; a label with no branch below does nothing when
        // tapped.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Example: for a Retailer, position 0 is "Commission", so this chain falls through
                // to the Commission branch and opens Comm.
                if (gridViewString[position].equals("Recharge History")) {
                    startActivity(new Intent(getActivity(), Rechargehistory.class));
                } else if (gridViewString[position].equals("DMR History")) {
                    startActivity(new Intent(getActivity(), Dmrhistory.class));
                } else if (gridViewString[position].equals("Add Users")) {
                    startActivity(new Intent(getActivity(), Adduser.class));
                } else if (gridViewString[position].equals("Credit & Debit")) {
                    startActivity(new Intent(getActivity(), CreditBalance.class));
                } else if (gridViewString[position].equals("Commission")) {

                    // Commission, Payment Request and Bank Details each pass the extra
                    // "rechargetype" set to "DTH"; every tile started for a result uses the same
                    // request code 2000.
                    Intent intent = new Intent(getActivity(), Comm.class);
                    intent.putExtra("rechargetype", "DTH");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[position].equals("Payment Request")) {
                    Intent intent = new Intent(getActivity(), Paymentreq.class);
                    intent.putExtra("rechargetype", "DTH");
                    startActivityForResult(intent, 2000);

                } else if (gridViewString[position].equals("Bank Details")) {
                    Intent intent = new Intent(getActivity(), Bankdetails.class);
                    intent.putExtra("rechargetype", "DTH");
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[position].equals("Retailer List")) {
                    Intent intent = new Intent(getActivity(), RetailerList.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[position].equals("Distributor List")) {
                    Intent intent = new Intent(getActivity(), DistributorList.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[position].equals("Downline Transactions")) {
                    Intent intent = new Intent(getActivity(), DownlineReport.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[position].equals("Account Report")) {
                    Intent intent = new Intent(getActivity(), AccountReport.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[position].equals("Add bank details")) {
                    // Add bank details and Add bank start without asking for a result, like
                    // Recharge History, DMR History, Add Users and Credit & Debit above.
                    startActivity(new Intent(getActivity(), AddBankDetails.class));
                } else if (gridViewString[position].equals("Add bank")) {
                    startActivity(new Intent(getActivity(), AddBank.class));
                } else if (gridViewString[position].equals("Bank list")) {
                    Intent intent = new Intent(getActivity(), BankList.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[position].equals("Bank details list")) {
                    Intent intent = new Intent(getActivity(), BankDetalisList.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[position].equals("User Payment Request")) {
                    Intent intent = new Intent(getActivity(), UserPaymentRequest.class);
                    startActivityForResult(intent, 2000);
                } else if (gridViewString[position].equals("Logout")) {
                    // Clearing "MyPrefs" removes Usertype, color and news, so onCreateView falls back
                    // to no tiles; the task is cleared so that no logged-in screen stays behind Login.
                    SharedPreferences preference = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    // commit() writes synchronously, so the preferences are already empty on disk
                    // before Login is started.
                    preference.edit().clear().commit();
                    Toast.makeText(getActivity(), "Logout successfully", Toast.LENGTH_LONG).show();
                    Intent p = new Intent(getActivity(), Login.class);
                    p.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivityForResult(p, 2000);
                    // Finishing the host activity also ends this fragment along with it.
                    getActivity().finish();
                }
            }
        });
        return view;
    }
}
