/*
 * When the search box gains focus, re-enters input mode and refreshes the search button and
 * suggestions for the current keyword; losing focus does nothing.
 */
package com.baidu.input_epd;

import android.text.TextUtils;
import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener {
    final ImeSearchActivity searchActivity;

    SearchFocusListener(ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.searchActivity.showInputMode();
            this.searchActivity.updateSearchButton(this.searchActivity.keyword);
            this.searchActivity.sendSuggest(this.searchActivity.keyword);
            // An empty keyword shows hot words and cancels any pending load; a non-empty one
            // schedules a suggestion request, the same split SearchTextWatcher makes on each edit.
            if (TextUtils.isEmpty(this.searchActivity.keyword)) {
                this.searchActivity.sendHotWords(null);
                this.searchActivity.cancelLoadTask();
            } else {
                this.searchActivity.scheduleSuggest(this.searchActivity.keyword);
            }
        }
    }
}
