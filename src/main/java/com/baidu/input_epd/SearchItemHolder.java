/*
 * Per-row view cache for the search list that holds the row's text view and arrow button, plus the
 * type and text bound to it.
 */
package com.baidu.input_epd;

import android.view.View;
import android.widget.TextView;

/**
 * View缓存类.
 */
class SearchItemHolder {
    final SearchListAdapter adapter;

    /**
     * 历史记录中的文字内容
     */
    String itemText;
    TextView textView;
    View upButton;
    /**
     * 0 for a history row and 1 for a suggestion row.
     */
    int type;

    SearchItemHolder(SearchListAdapter adapter) {
        this.adapter = adapter;
    }
}
