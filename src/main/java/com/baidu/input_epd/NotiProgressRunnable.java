/*
 * Shows the notice center's progress dialog with the app name as the title and the linking label
 * as the message.
 */
package com.baidu.input_epd;

class NotiProgressRunnable implements Runnable {
    final ImeNotiCenterActivity activity;

    NotiProgressRunnable(ImeNotiCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.buildProgress(activity.getString(R.string.app_name),
                activity.getString(R.string.label_linking));
    }
}
