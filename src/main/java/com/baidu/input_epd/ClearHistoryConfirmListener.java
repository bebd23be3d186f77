/*
 * Confirm button of the clear-history dialog that HistoryItemClickListener builds.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;

import com.baidu.UsageStatsStore;

class ClearHistoryConfirmListener implements DialogInterface.OnClickListener {
    final HistoryItemClickListener itemClickListener;

    ClearHistoryConfirmListener(HistoryItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Empties the whole UsageStatsStore, using the search activity reached through the click
        // listener as the context for getInstance.
        UsageStatsStore.getInstance(this.itemClickListener.searchActivity).clearAll();
    }
}
