package com.baidu.input_epd;

import android.text.TextUtils;

/**
 * Runnable that loads a url into the search activity's browserView, passing the title as the
 * source when one is given.
 */
class LoadUrlRunnable implements Runnable {
    final ImeSearchActivity searchActivity;
    final String title;
    final String url;

    LoadUrlRunnable(ImeSearchActivity activity, String title, String url) {
        this.searchActivity = activity;
        this.title = title;
        this.url = url;
    }

    @Override
    public void run() {
        // A null or empty title falls back to plain loadUrl.
        if (!TextUtils.isEmpty(this.title)) {
            this.searchActivity.browserView.loadUrlWithSource(this.url, this.title);
        } else {
            this.searchActivity.browserView.loadUrl(this.url);
        }
    }
}
