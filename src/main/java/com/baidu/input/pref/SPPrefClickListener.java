/*
 * Forwards a dialog selection to an SPPref: the dialog is closed first, then the clicked index is
 * applied with the stored context.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.DialogInterface;

class SPPrefClickListener implements DialogInterface.OnClickListener {

    final SPPref spPref;
    final Context context;

    SPPrefClickListener(SPPref spPref, Context context) {
        this.spPref = spPref;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // For list dialogs, which is the chosen item's position; button clicks pass the negative
        // DialogInterface.BUTTON_* constants.
        spPref.applySelection(context, which);
    }
}
