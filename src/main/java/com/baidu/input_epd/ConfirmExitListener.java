/*
 * Dialog button that closes the dialog and finishes the search activity, first setting its
 * saved-state flags when built with clearHistory true.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;

class ConfirmExitListener implements DialogInterface.OnClickListener {

    final boolean clearHistory;
    final ImeSearchActivity searchActivity;

    ConfirmExitListener(ImeSearchActivity activity, boolean clearHistory) {
        this.searchActivity = activity;
        this.clearHistory = clearHistory;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // With clearHistory false the flags keep their current values and only the dismiss and
        // finish happen.
        if (this.clearHistory) {
            this.searchActivity.shouldSaveState = true;
            this.searchActivity.clearState = false;
        }

        this.searchActivity.finish();
    }
}
