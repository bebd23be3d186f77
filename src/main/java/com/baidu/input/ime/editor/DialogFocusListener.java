/*
 * Runs when a CandidateActionDialog dialog appears and makes its list and all three buttons
 * non-focusable. It reads owner.dialog, which showDialog assigns before show().
 */
package com.baidu.input.ime.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

class DialogFocusListener implements DialogInterface.OnShowListener {

    final CandidateActionDialog owner;

    DialogFocusListener(CandidateActionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // getListView is null for dialogs built without setItems, such as the delete confirmation.
        ListView list =  owner.dialog.getListView();
        if (null != list) {
            list.setFocusable(false);
            list.setItemsCanFocus(false);
        }
        Button tmp = owner.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (null != tmp) {
            tmp.setFocusable(false);
        }
        tmp = owner.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (null != tmp) {
            tmp.setFocusable(false);
        }
        tmp = owner.dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (null != tmp) {
            tmp.setFocusable(false);
        }
    }
}
