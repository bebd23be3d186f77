/*
 * Runnable posted with a short delay after the history is cleared, so the activity can return
 * focus to its search input.
 */
package com.baidu;

import com.baidu.input_epd.ImeCellManActivity;

class FocusRequestTask implements Runnable {

    final SearchHistoryPage page;
    final ImeCellManActivity activity;

    FocusRequestTask(SearchHistoryPage page, ImeCellManActivity activity) {
        super();
        this.page = page;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestInputFocus();
    }

}
