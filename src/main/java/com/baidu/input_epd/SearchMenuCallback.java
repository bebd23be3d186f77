package com.baidu.input_epd;

import com.baidu.browser.explorer.frame.menu.FrameMenuListener;

/**
 * Bridges browser menu events to the search activity.
 */
class SearchMenuCallback implements FrameMenuListener {
    final ImeSearchActivity searchActivity;

    SearchMenuCallback(ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public void onMenuTabClick(String data) {
        this.searchActivity.handleLink(data);
    }

    @Override
    public void onMenuShare(String type) {
        if (ImeSearchActivity.statistics != null) {
            ImeSearchActivity.statistics.addShort(72);
        }
    }

    @Override
    public void onMenuDismissed() {
        // Closing the menu exits the activity.
        this.searchActivity.exit(true);
    }

    @Override
    public void reportMenuEvent(String event, String url) {
        this.searchActivity.showLoading();
        // Shows loading before asking the shortening service for a short URL; statistics code 70
        // counts the request.
        this.searchActivity.requestShortUrl("http://dwz.cn/create.php", url, event);
        if (ImeSearchActivity.statistics != null) {
            ImeSearchActivity.statistics.addShort(70);
        }
    }
}
