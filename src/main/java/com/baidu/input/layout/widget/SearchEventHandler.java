/*
 * Turns the search bar's button clicks, editor actions and text edits into state changes and
 * action codes on the shared SearchBar.
 */
package com.baidu.input.layout.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.input_epd.R;

class SearchEventHandler implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
    final SearchBar searchBar;

    SearchEventHandler(SearchBar searchBar) {
        this.searchBar = searchBar;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onClick(View v) {
        // State 1 opens the field and reports 1; state 2 reports 3 and stays open with a query,
        // else reports 4 and closes.
        switch (searchBar.searchState) {
            case 1:
                searchBar.setState(2);
                searchBar.notifyAction(1);
                break;
            case 2:
                String q = searchBar.getQuery();
                searchBar.setState(q != null ? 2 : 1);
                searchBar.notifyAction(q != null ? 3 : 4);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean z = true;
        // Action id 3 is the search action; it is consumed even when the trimmed text is empty,
        // which reports nothing and keeps the keyboard up.
        if (actionId == 3) {
            if (!TextUtils.isEmpty(v.getText().toString().trim())) {
                searchBar.notifyAction(3);
                searchBar.inputMethodManager.hideSoftInputFromWindow(searchBar.searchInput.getWindowToken(), 0);
            }
        } else {
            z = false;
        }
        return z;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires only for user edits, since setInputText detaches this watcher first.
        searchBar.searchButton.setText((s == null || s.length() == 0) ? R.string.bt_cancel : R.string.bt_search);
        searchBar.notifyAction(2);
    }
}
