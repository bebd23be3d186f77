/*
 * Dialog button for the search activity that only dismisses the dialog; onClick does not touch the
 * stored activity.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;

class DismissOnlyListener implements DialogInterface.OnClickListener {
    final ImeSearchActivity searchActivity;

    DismissOnlyListener(ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
