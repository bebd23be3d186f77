package com.baidu.input_epd;

import android.view.View;

/**
 * A tap on the browser frame's title bar brings the search input back, holding the current
 * keyword.
 */
class FrameInteractionListener implements View.OnClickListener {
    final ImeSearchActivity searchActivity;

    FrameInteractionListener(ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public void onClick(View v) {
        this.searchActivity.showInputMode();
        // This comes after showInputMode, so the button shows the kept keyword in the restored
        // input view.
        this.searchActivity.updateSearchButton(this.searchActivity.keyword);
    }
}
