/*
 * Tied to one cell, it looks up that cell's text by its absolute index in the adapter's item list
 * and passes it to the activity's showSearch when clicked.
 */
package com.baidu.input.theme;

import android.view.View;

class SuggestionClickListener implements View.OnClickListener {
    final SuggestionGridAdapter adapter;
    final int position;

    SuggestionClickListener(SuggestionGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.activity.showSearch((String) this.adapter.items.get(position));
    }
}
