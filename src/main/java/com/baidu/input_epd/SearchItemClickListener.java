package com.baidu.input_epd;

import android.text.TextUtils;
import android.view.View;

/**
 * Handles taps on a row's up button; it reads the row's current state from the shared holder.
 */
class SearchItemClickListener implements View.OnClickListener {
    final SearchListAdapter adapter;
    final SearchItemHolder holder;

    SearchItemClickListener(SearchListAdapter adapter, SearchItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // A history entry fills the input, then either shows history again or fetches suggestions
        // for the resulting query.
        if (holder.type == 0) {
            adapter.activity.setInputText(holder.itemText);
            adapter.activity.setQueryText(holder.itemText);
            // An empty query clears the suggestions and falls back to the history list.
            if (TextUtils.isEmpty(adapter.activity.currentQuery)) {
                adapter.activity.showSuggestions(null);
                adapter.activity.showHistory();
            } else {
                adapter.activity.requestSuggestions(adapter.activity.currentQuery);
            }
        } else if (1 == holder.type) {
            // A suggestion fills the input and becomes the only suggestion shown.
            adapter.activity.setInputText(holder.itemText);
            adapter.activity.setQueryText(holder.itemText);
            String[] array = {holder.itemText};
            adapter.activity.showSuggestions(array);
        }
    }
}
