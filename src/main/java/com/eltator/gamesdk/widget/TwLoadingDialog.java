package com.eltator.gamesdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One loading dialog at a time; while it shows, it keeps the text it was shown with.
 */
public class TwLoadingDialog {
    private static ProgressDialog dialog;

    public static void showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            cancelDialogForLoading();
            dialog = new ProgressDialog(activity);
            dialog.setOwnerActivity(activity);
        }
        if (dialog.isShowing()) {
            return;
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
