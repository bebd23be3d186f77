/*
 * Finishes the about activity whenever its dialog is dismissed, in any way, so closing the dialog
 * also closes the screen.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;

class ConfigDismissListener implements DialogInterface.OnDismissListener {
    final ImeConfigAboutActivity activity;

    ConfigDismissListener(ImeConfigAboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
