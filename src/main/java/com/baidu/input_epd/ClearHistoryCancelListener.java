/*
 * Cancel button of the clear-history confirmation that HistoryItemClickListener builds; it only
 * dismisses the dialog and leaves stored history untouched.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;

class ClearHistoryCancelListener implements DialogInterface.OnClickListener {
    final HistoryItemClickListener itemClickListener;

    ClearHistoryCancelListener(HistoryItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
