/*
 * Holds the server base URL that activities append page names and query strings to. It also has
 * two helpers: a dialog builder for a given activity and a stream-to-string reader.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class clsVariables {
  /**
   * Ends in a slash, so callers append page names directly, e.g. Url + "addsender.aspx?...".
   */
  public static String Url = "http://recharge.example/mobile4/";
    /**
     * Shows msg in my_dialog. The activity supplies the content view used as the inflation parent,
     * and the context builds the dialog.
     */
    private void showCustomDialog(String msg,AppCompatActivity activity,Context context) {
        // get viewGroup from the activity
        ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);

        // create dialog box using the viewGroup
        View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);

        // get the dialog text view and set its text
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(msg);

        // get the OK button
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        // create the alert dialog and show it
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Concatenates the stream's lines with line breaks removed, so "a\nb" gives "ab". The finally
     * block closes the stream even when reading throws.
     */
    static String streamToString(InputStream in) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line;
        String ret = "";

        try {
            while((line = br.readLine()) != null) {
                ret += line;
            }
        } finally {
            if(in != null) {
                in.close();
            }
        }

        return ret;
    }
}
