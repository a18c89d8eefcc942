/*
 * getInstance always returns the same lazily created instance. showProgress closes any dialog
 * still open before showing a new indeterminate one, so one instance has at most one open dialog.
 */
package com.mobile.androidapprecharge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

// one shared modal progress dialog
public class CustomProgress {

    private static CustomProgress mCustomProgress = null;
    /**
     * Null while nothing is shown; hideProgress resets it, so a second call does nothing.
     */
    private Dialog mDialog;

    public static CustomProgress getInstance() {
        if (mCustomProgress == null) {
            mCustomProgress = new CustomProgress();
        }
        return mCustomProgress;
    }

    public void showProgress(Context context, String message, boolean cancelable) {
        hideProgress();
        mDialog = ProgressDialog.show(context, null, message, true, cancelable);
    }

    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
