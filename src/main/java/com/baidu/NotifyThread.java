package com.baidu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.input_epd.R;

public final class NotifyThread extends BackgroundTask {

    private Context context; // 上下文

    private String message; // 通知内容

    private boolean useNotification;

    /**
     * 构建通知线程。
     * 
     * @param context
     * 上下文
     * @param message
     * 通知内容
     */
    public NotifyThread(Context context, String message) {
        super(null, 0);
        this.context = context;
        this.message = message;
    }

    @Override
    protected final void execute() {
        if (useNotification) {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification noti = new Notification(R.drawable.noti, message,
                    System.currentTimeMillis());
            noti.flags |= Notification.FLAG_AUTO_CANCEL; // 自动从通知栏清除
            Intent intent = new Intent();
            PendingIntent sender = PendingIntent
                    .getActivity(context, 0, intent, 0);
            noti.setLatestEventInfo(context,
                    context.getString(R.string.app_name), message, sender);
            // Id 0 means each new notification replaces the previous one with the same id.
            nm.notify(0, noti);
        } else {
            // Toast needs a Looper to be shown and timed out: the main thread's serves it, so
            // this thread ends once the message is posted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
