/*
 * Result step for the notice center that hides progress, shows a toast when resultCode is 0, and
 * refreshes the notice list.
 */
package com.baidu.input_epd;

import android.widget.Toast;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

class NotiResultRunnable implements Runnable {
    final ImeNotiCenterActivity activity;
    final int resultCode;

    NotiResultRunnable(ImeNotiCenterActivity activity, int resultCode) {
        this.activity = activity;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        activity.dismissProgress();
        if (resultCode == 0)
            Toast.makeText(activity, AppStrings.toastTexts[10], Toast.LENGTH_SHORT).show();

        // Unlike NotiDoneRunnable, the list is refreshed for any result code and even when the
        // activity has stopped.
        activity.noticeList.setData(AppState.sharedQueue);
    }
}
