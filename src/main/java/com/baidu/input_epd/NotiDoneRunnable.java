/*
 * Completion step for the notice center that hides the progress dialog and, unless the activity
 * has stopped, fills the notice list from the shared queue.
 */
package com.baidu.input_epd;

import com.baidu.input.pub.AppState;

class NotiDoneRunnable implements Runnable {
    final ImeNotiCenterActivity activity;

    NotiDoneRunnable(ImeNotiCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.dismissProgress();
        if (!activity.stopped)
            activity.noticeList.setData(AppState.sharedQueue);
    }
}
