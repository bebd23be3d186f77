/*
 * Confirm button of the delete-one-item dialog built by HistoryItemLongClickListener.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;

import com.baidu.UsageStatsStore;

class DeleteItemConfirmListener implements DialogInterface.OnClickListener {
    final HistoryItemLongClickListener longClickListener;
    final String text;

    DeleteItemConfirmListener(HistoryItemLongClickListener longClickListener, String text) {
        this.longClickListener = longClickListener;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deletes the exact text captured when the dialog was built, so the entry removed is the
        // long-pressed one even if the list changes meanwhile.
        UsageStatsStore.getInstance(this.longClickListener.searchActivity).delete(this.text);
    }
}
