package com.eltator.gamesdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One loading dialog at a time; showing it again while it shows only changes its text.
 */
public class TwLoadingDialog {
    private static ProgressDialog dialog;

    public static void showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            cancelDialogForLoading();
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
        }
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void cancelDialogForLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
