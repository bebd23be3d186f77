/*
 * A long press on a type 0 row of the result list opens a confirmation to delete that one entry,
 * handled by DeleteItemConfirmListener and DeleteItemCancelListener.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.DialogHelper;

class HistoryItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ImeSearchActivity searchActivity;

    HistoryItemLongClickListener(ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        if (this.searchActivity.resultAdapter.getItemViewType(position) == 0) {
            // The row text is captured now and shown as the dialog message, so the confirm
            // listener deletes the text the user saw.
            String item = String.valueOf(this.searchActivity.resultAdapter.getItem(position));
            DialogInterface.OnClickListener confirmListener = new DeleteItemConfirmListener(this, item);
            DialogInterface.OnClickListener cancelListener = new DeleteItemCancelListener(this);
            DialogHelper.createConfirmDialog(this.searchActivity, R.drawable.noti, this.searchActivity.getString(R.string.delete_history),
                    item, R.string.delete, confirmListener, R.string.bt_cancel, cancelListener);
        }

        // Returns true for every row, other types included, so the long press counts as handled
        // for each row type.
        return true;
    }
}
