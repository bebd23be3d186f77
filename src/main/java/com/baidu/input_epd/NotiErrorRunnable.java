/*
 * Error step for the notice center that hides the progress dialog and, for codes -2 and -3 only,
 * shows a network error dialog.
 */
package com.baidu.input_epd;

import android.app.AlertDialog;

class NotiErrorRunnable implements Runnable {
    final ImeNotiCenterActivity activity;
    final int errorCode;

    NotiErrorRunnable(ImeNotiCenterActivity activity, int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        activity.dismissProgress();
        if (errorCode == -2 || errorCode == -3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.network_err));
            // The null listener means the button only closes the dialog, and with cancelable set
            // to false the back key cannot dismiss it.
            builder.setNeutralButton(R.string.bt_confirm, null);
            builder.setCancelable(false);
            // Stored in activity.errorDialog, replacing any earlier reference.
            activity.errorDialog = builder.create();
            activity.errorDialog.show();
        }
    }
}
