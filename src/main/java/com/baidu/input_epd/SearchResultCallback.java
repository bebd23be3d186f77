/*
 * Hot word taps put the word in the search box, count stat 76 when statProcess is set, and search
 * for it; a null word is ignored.
 */
package com.baidu.input_epd;

import android.view.View;

import com.baidu.input.search.OnHotWordClickListener;

class SearchResultCallback implements OnHotWordClickListener {
    final ImeSearchActivity searchActivity;

    SearchResultCallback(ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public void onHotWordClick(View v, String text) {
        if (text != null) {
            this.searchActivity.searchEditText.setText(text);
            if (ImeSearchActivity.statProcess != null) {
                ImeSearchActivity.statProcess.addShort(76);
            }
            this.searchActivity.search(text, false);
        }

    }
}
