/*
 * Cancel button of the delete-one-item dialog that HistoryItemLongClickListener builds; it
 * dismisses the dialog and deletes nothing.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;

class DeleteItemCancelListener implements DialogInterface.OnClickListener {
    final HistoryItemLongClickListener longClickListener;

    DeleteItemCancelListener(HistoryItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
