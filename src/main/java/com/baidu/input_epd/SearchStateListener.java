/*
 * Watches a network task: when it ends with a usable title and url it broadcasts the result and
 * exits the activity, and a failure of error type 2 is handed to TaskManager again.
 */
package com.baidu.input_epd;

import com.baidu.DownloadStateListener;
import com.baidu.BaseDownloadTask;
import com.baidu.NetworkTask;
import com.baidu.TaskManager;

class SearchStateListener implements DownloadStateListener {
    final ImeSearchActivity searchActivity;

    SearchStateListener(ImeSearchActivity activity) {
        this.searchActivity = activity;
    }

    @Override
    public void onStateChange(BaseDownloadTask downloadTask, int state) {
        // Only state 3 is acted on; other states are ignored.
        if (state == 3) {
            if (!downloadTask.isSuccess()) {
                // Other error types get no further handling.
                if (downloadTask.getErrorType() == 2) {
                    TaskManager.schedule(this.searchActivity, downloadTask);
                }
            } else {
                String[] strings = ((NetworkTask) downloadTask).getResultStrings();
                // Needs both the title (`strings[0]`) and the url (`strings[1]`).
                if (strings != null && strings.length > 1) {
                    this.searchActivity.shareTitle = strings[0];
                    String url = strings[1];
                    this.searchActivity.sendResultBroadcast((byte) 1, searchActivity.shareTitle, url, null);
                    // exit runs through uiHandler as a posted task, after this callback returns,
                    // not inline.
                    this.searchActivity.uiHandler.post(new ExitActivityRunnable(this));
                }
            }
        }

    }
}
