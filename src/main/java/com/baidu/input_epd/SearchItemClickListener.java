/*
 * Click listener for the arrow button on a search list row. It copies the row text into the search
 * keyword and then either refreshes suggestions or sends that text as hot words.
 */
package com.baidu.input_epd;

import android.text.TextUtils;
import android.view.View;

class SearchItemClickListener implements View.OnClickListener {
    final SearchListAdapter adapter;
    final SearchItemHolder holder;

    SearchItemClickListener(SearchListAdapter adapter, SearchItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Type 0 rows come from history, and the adapter only ever sets 0 or 1 on a holder.
        if (holder.type == 0) {
            adapter.activity.setKeyword(holder.itemText);
            adapter.activity.sendSuggest(holder.itemText);
            // The keyword is read as stored by setKeyword. If it ends up empty, hot words are
            // cleared and the pending load is cancelled instead of scheduling suggestions.
            if (TextUtils.isEmpty(adapter.activity.keyword)) {
                adapter.activity.sendHotWords(null);
                adapter.activity.cancelLoadTask();
            } else {
                adapter.activity.scheduleSuggest(adapter.activity.keyword);
            }
        } else if (1 == holder.type) {
            adapter.activity.setKeyword(holder.itemText);
            adapter.activity.sendSuggest(holder.itemText);
            // A suggestion row sends a one-element array that holds its own text.
            String[] array = {holder.itemText};
            adapter.activity.sendHotWords(array);
        }
    }
}
