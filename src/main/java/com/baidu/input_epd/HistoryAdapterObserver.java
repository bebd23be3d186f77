/*
 * Keeps the search lists in step with the adapter: a change reloads history, an invalidation
 * empties it, and both resend the suggestion for the current keyword.
 */
package com.baidu.input_epd;

import android.database.DataSetObserver;

class HistoryAdapterObserver extends DataSetObserver {
    final ImeSearchActivity searchActivity;

    HistoryAdapterObserver(ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public void onChanged() {
        this.searchActivity.loadHistory();
        this.searchActivity.sendSuggest(this.searchActivity.keyword);
    }

    @Override
    public void onInvalidated() {
        this.searchActivity.historyList.clear();
        this.searchActivity.sendSuggest(this.searchActivity.keyword);
    }
}
