package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.input_epd.R;

import java.io.File;

/**
 * Downloads the store app that carries the patch update (notification 51, titled with the app's
 * label) and opens the system installer once the file is complete. The update's own data stays
 * with the store app, which fetches it after it is installed (see AppUpdateDialog).
 */
final class ImeUpgradeDownloader implements DownloadStateListener {

    private final Context mContext;
    private final DownloadParams info;
    private final String label;
    private NotificationTask downloadTask;

    ImeUpgradeDownloader(DownloadParams params, DownloadParams buffer, Context context, String label) {
        info = params;
        mContext = context.getApplicationContext();
        this.label = label;
    }

    public void start() {
        downloadTask = new NotificationTask(new NetDownloadTask().configure(info));
        downloadTask.setListener(this);
        downloadTask.attach(mContext, 51, null, mContext.getString(R.string.download)
                + (label == null ? "" : label));
        downloadTask.launch(51);
    }

    @Override
    public void onStateChange(BaseDownloadTask task, int state) {
        if (state == BaseDownloadTask.COMPLETED && task == downloadTask && task.isSuccess()) {
            File file = new File(info.path);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
