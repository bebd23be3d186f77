/*
 * Handles taps on the download progress notification; the broadcast it gets carries the same
 * action string that DownloadController.updateNotification puts in the notification's
 * PendingIntent. It looks up the task by the key DownloadController last stored from a status
 * event. It resumes the task when paused, asks the engine to handle a notify when running, and
 * removes the notification when no key is stored.
 */
package com.baidu.browser.explorer.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.DownloadInfo;
import com.baidu.TaskStatus;
import com.baidu.android.appswitchsdk.utils.BdLog;
import com.baidu.browser.download.DownloadManager;

/**
 * 通知栏消息广播接收
 *
 */
public class BdNotificationClickReciever extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    if (action.equals(
                            "com.baidu.browser.explorer.download")) {
                        // 从通知栏点击入口
                        String key = DownloadController.getKey();
                        // A null or empty key means no status event has arrived since the
                        // controller was built or the notification was cancelled, so the leftover
                        // notification is removed instead.
                        if (!TextUtils.isEmpty(key)) {
                            DownloadInfo info = DownloadManager.getInstance().getTaskInfo(key);
                            // Any other status, or no task info for the key, leaves everything
                            // unchanged.
                            if (info != null && TaskStatus.PAUSED == info.status) {
                                DownloadManager.getInstance().resume(key);
                            } else if (info != null && TaskStatus.RUNNING == info.status) {
                                
                                if (DownloadManager.getInstance().getEngine() != null) {
                                    DownloadManager.getInstance().getEngine().onNotify(key);
                                }
                            }
                        } else {
                            DownloadController.cancelNotification(context);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in the lookup, resume or notify is logged and swallowed, so the receiver
            // returns normally.
            BdLog.printStackTrace(e);
        }
    }
}
