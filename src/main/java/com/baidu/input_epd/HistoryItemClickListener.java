/*
 * Handles taps in the search result list by the row's view type: type 2 asks to clear all history,
 * types 0 and 1 search for the row's text. The clear dialog's buttons are
 * ClearHistoryConfirmListener and ClearHistoryCancelListener, which reach the activity through
 * this listener.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.DialogHelper;

class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    final ImeSearchActivity searchActivity;

    HistoryItemClickListener(ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        int itemViewType = this.searchActivity.resultAdapter.getItemViewType(position);

        // Any view type other than 0, 1 or 2 is ignored.
        if (itemViewType == 2) {
            DialogInterface.OnClickListener confirmListener = new ClearHistoryConfirmListener(this);
            DialogInterface.OnClickListener cancelListener = new ClearHistoryCancelListener(this);

            DialogHelper.createConfirmDialog(this.searchActivity, R.drawable.noti, this.searchActivity.getString(R.string.delete_history),
                    this.searchActivity.getString(R.string.clean_history), R.string.delete,
                    confirmListener, R.string.bt_cancel, cancelListener);
        } else if (itemViewType == 1 || itemViewType == 0) {
            // Type 1 records stat 80 and type 0 records stat 82, each only when statProcess is
            // set; the search runs either way.
            if (itemViewType == 1) {
                if (ImeSearchActivity.statProcess != null) {
                    ImeSearchActivity.statProcess.addShort(80);
                }
            } else if (itemViewType == 0) {
                if (ImeSearchActivity.statProcess != null) {
                    ImeSearchActivity.statProcess.addShort(82);
                }
            }

            // String.valueOf turns a null item into the text null instead of throwing.
            String item = String.valueOf(this.searchActivity.resultAdapter.getItem(position));
            this.searchActivity.setKeyword(item);
            this.searchActivity.search(item, false);
        }
    }
}
