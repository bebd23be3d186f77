/*
 * Carries one download status and file name onto the frame handler, where run passes them to
 * updateNotification.
 */
package com.baidu.browser.explorer.download;

import com.baidu.android.appswitchsdk.utils.BdDownloadHelper.DownloadStatus;

class StatusRunnable implements Runnable {

    final DownloadController owner;
    final DownloadStatus status;
    final String fileName;

    StatusRunnable(DownloadController downloadcontroller, DownloadStatus downloadstatus, String s)
    {
        owner = downloadcontroller;
        status = downloadstatus;
        fileName = s;
    }

    public void run()
    {
        // Progress is read from the static field when the runnable runs, not when it was posted,
        // so it shows the latest stored value.
        owner.updateNotification(DownloadController.getProgress(), status, fileName);
    }
}
