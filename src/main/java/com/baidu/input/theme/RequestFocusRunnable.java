/*
 * Posted with a 50 ms delay after the footer clears the history, it asks the activity to take
 * input focus again.
 */
package com.baidu.input.theme;

import com.baidu.input_epd.ImeThemeActivity;

class RequestFocusRunnable implements Runnable {
    final SearchHistoryView searchView;
    final ImeThemeActivity activity;

    RequestFocusRunnable(SearchHistoryView searchView, ImeThemeActivity activity) {
        this.searchView = searchView;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestInputFocus();
    }
}
