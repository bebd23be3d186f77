/*
 * Reacts to each edit of the search box: it copies the text into keyword, refreshes the search
 * button and suggestions, then either shows hot words or schedules a suggestion request.
 */
package com.baidu.input_epd;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final ImeSearchActivity searchActivity;
    SearchTextWatcher(ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.searchActivity.keyword = this.searchActivity.getInputText();
        this.searchActivity.updateSearchButton(this.searchActivity.keyword);
        this.searchActivity.sendSuggest(this.searchActivity.keyword);
        if (TextUtils.isEmpty(this.searchActivity.keyword)) {
            this.searchActivity.sendHotWords(null);
            this.searchActivity.cancelLoadTask();
            // Clearing the box resets intentHandled, so the next non-empty text counts stat 78
            // again.
            this.searchActivity.intentHandled = false;
        } else {
            // count the first input of each editing session only once
            if (ImeSearchActivity.statProcess != null && !this.searchActivity.intentHandled) {
                this.searchActivity.intentHandled = true;
                ImeSearchActivity.statProcess.addShort(78);
            }
            // The suggestion is scheduled on every non-empty edit, whether or not the stat was
            // counted.
            this.searchActivity.scheduleSuggest(this.searchActivity.keyword);
        }
    }
}
