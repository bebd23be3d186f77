/*
 * Handles the buttons of the apply-skin dialog on a ThemeDetailView: positive starts applying,
 * neutral drops the pending skin, and any other button only resets the dialog flag.
 */
package com.baidu.input.theme;

import android.content.DialogInterface;

class ThemeDialogClickListener implements DialogInterface.OnClickListener {
    final ThemeDetailView owner;

    ThemeDialogClickListener(ThemeDetailView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // prevent duplicate click listener to the dialog
        if (owner.dialogShowing) {
            owner.dialogShowing = false;
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // apply the skin
                    owner.startApply();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    // Drops the skin held in applySkin without applying it.
                    owner.applySkin = null;
                    break;
                default:
                    break;
            }
        }
    }
}
