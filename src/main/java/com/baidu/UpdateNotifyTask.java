package com.baidu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeUpdateActivity;
import com.baidu.input_epd.R;

/**
 * 根据网络状态发出更新通知，或启动后台处理线程。
 */
public class UpdateNotifyTask extends BackgroundTask {
    
    private Context context;
    
    public UpdateNotifyTask(Context c) {
        super(null, 0);
        context = c.getApplicationContext();
    }
    
    /**
     * Uses notification id 0, so a new one replaces the last. Tapping it opens ImeUpdateActivity
     * with extra type 23, and the notification clears itself.
     */
    private final void showNotification() {
        if (context != null) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification(R.drawable.icon, null, System.currentTimeMillis());
            Intent intent = new Intent(context, ImeUpdateActivity.class);
            intent.putExtra("type", (byte) 23);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,	0);
            notification.setLatestEventInfo(context, context.getText(R.string.hw_downloading), context.getText(R.string.hw_update_title),
                    contentIntent);
            notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;// 当点击消息时自动从通知栏删除
            nm.notify(0, notification);
        }
    }

    @Override
    protected void execute() {
        // Runs only when the core file exists. netStat 1 or 2 shows the notification, 3 starts
        // LinkHandlerThread, any other value does nothing. Exceptions are swallowed.
        boolean bExists = AppState.hasCoreFile();
        try {
            if (bExists) {
                switch (AppState.netStat) {
                case 1:
                case 2:
                    showNotification();
                    break;
                case 3:
                    new LinkHandlerThread(context).start();
                    break;
                default:
                }
            }
        } catch (Exception e) {
        }
    }
}
