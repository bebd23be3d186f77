/*
 * Receives frame menu events for the search activity: tab clicks copy their data, shares count
 * stat 72, dismissal calls exit(true), and reported events start a server request.
 */
package com.baidu.input_epd;

import com.baidu.browser.explorer.frame.menu.FrameMenuListener;
import com.baidu.input.pub.AppStrings;

class SearchMenuCallback implements FrameMenuListener {
    final ImeSearchActivity searchActivity;

    SearchMenuCallback(ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public void onMenuTabClick(String data) {
        this.searchActivity.copyToClipboard(data);
    }

    @Override
    public void onMenuShare(String type) {
        if (ImeSearchActivity.statProcess != null) {
            ImeSearchActivity.statProcess.addShort(72);
        }
    }

    @Override
    public void onMenuDismissed() {
        this.searchActivity.exit(true);
    }

    @Override
    public void reportMenuEvent(String event, String url) {
        // The loading view is shown before the request to serverBase plus create.php starts with
        // the url and event; stat 70 is then counted if statProcess is set.
        this.searchActivity.showLoading();
        this.searchActivity.startRequest(AppStrings.serverBase + "create.php", url, event);
        if (ImeSearchActivity.statProcess != null) {
            ImeSearchActivity.statProcess.addShort(70);
        }
    }
}
