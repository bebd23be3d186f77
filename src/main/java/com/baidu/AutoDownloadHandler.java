/*
 * Downloads an app update under notification id 51 into a buffer file. Then, when bufferTask
 * reports connected and TaskManager.hasTask(68) is false, it downloads a second file under id 68
 * and installs it with DataInstallTask before opening the package installer. One object is the
 * state listener, click listener, dialog listener and install-result callback, so all paths meet
 * through downloadTask, bufferTask and cancelTask. start must run first, because it creates both
 * tasks that the callbacks compare against and read. installDownloaded copies the buffer file back
 * to the original path before the installer opens it.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeSubConfigActivity;
import com.baidu.input_epd.R;

import java.io.File;

public class AutoDownloadHandler implements DialogInterface.OnClickListener,
        DownloadStateListener, NotificationClickListener, TaskQueue {

    private Context mContext;
    private NotificationTask downloadTask;
    /**
     * Second download, of bufferInfo. Its success triggers DataInstallTask, and its failure or
     * cancellation goes straight to installing the app.
     */
    private NotificationTask bufferTask;
    /**
     * Task whose notification was last clicked; onClick cancels it when the confirmation's
     * positive button is pressed.
     */
    private NotificationTask cancelTask;
    private DownloadParams info;
    private DownloadParams bufferInfo;
    /**
     * Target path the caller asked for. The download writes to a suffixed name, and
     * installDownloaded copies the finished file here.
     */
    private String originalPath;

    public AutoDownloadHandler(
            DownloadParams params, DownloadParams buffer,  Context context) {
        info = params;
        originalPath = info.path;
        // Changes the caller's DownloadParams in place, e.g. "/x/app.apk" becomes
        // "/x/app.apk_autodown_buffer".
        info.path += "_autodown_buffer";
        bufferInfo = buffer;
        mContext = context.getApplicationContext();
    }

    /**
     * Does nothing when the buffer file is missing. Otherwise it deletes any old file at
     * originalPath, copies the buffer there, deletes the buffer and opens the copy.
     * FLAG_ACTIVITY_NEW_TASK is required because mContext is the application context.
     */
    private void installDownloaded(String path) {
        File file = new File(path);
        if (file.exists()){
            file = new File(originalPath);
            if (file.exists()) {
                file.delete();
            }
            DialogHelper.copyFile(new File(path), file, mContext);
            new File(path).delete();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onTaskResult(int what, int arg) {
        if (what == 2) {// INSTALL_END
            if (arg == 1) {
                if (AppState.sharedQueue == null) {
                    AppState.sharedQueue = new NotificationCenter(mContext);
                    AppState.sharedQueue.loadFromDisk();
                }
                AppState.sharedQueue.removeMatching(11, 0, null);
            }
            File file = new File(bufferInfo.path);
            if (file.exists()) {
                file.delete();
            }
            downloadTask.updateNotification(3, "", new Intent(), PendingTarget.ACTIVITY);
            installDownloaded(((NetDownloadTask)downloadTask.getWrappedTask()).getInfo().path);
        }
    }

    @Override
    public void onNotificationClick(NotificationTask task,
                                    UpdateConfirmDialog dialog) {
        // Stored for every click, so onClick cancels whichever task's notification opened the
        // dialog.
        cancelTask = task;
        if (task == downloadTask) {
            dialog.showConfirm(mContext.getString(R.string.installer_cancel_downloading), this);
        } else if (task == bufferTask) {
            // A click on the second task's notification offers to stop it; confirming also
            // installs the app at once (see onClick).
            dialog.showConfirm(mContext.getString(R.string.ime_upgraded), this);
        }
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            cancelTask.cancel();
            // Cancelling the second download does not block installation of the already finished
            // app.
            if (cancelTask == bufferTask) {
                installDownloaded(((NetDownloadTask)downloadTask.getWrappedTask()).getInfo().path);
            }
        }
    }

    public void onStateChange(BaseDownloadTask task, int state) {
        if (state == 3) {
            if (task == downloadTask) {
                if (task.isSuccess()) {
                    // downloadTask is set to ignore further state changes before bufferTask is
                    // attached to its notification and launched under 68. Without the second
                    // download the app is installed directly.
                    if (bufferTask.isConnected() && !TaskManager.hasTask(68)) {
                        downloadTask.setIgnoreStateChange(true);
                        bufferTask.attach(mContext, 51,
                                downloadTask.getNotification(),
                                mContext.getString(R.string.download) + mContext.getString(R.string.ciku_biword));
                        bufferTask.setClickListener(this);
                        bufferTask.launch(68);
                    } else {
                        installDownloaded(((NetDownloadTask)downloadTask.getWrappedTask()).getInfo().path);
                    }
                } else {
                    // Failed first download: the notification's intent opens ImeSubConfigActivity
                    // with settype 6 and the app name as title, and error type 2 also hands the
                    // task to TaskManager.schedule.
                    Intent intent = new Intent();
                    intent.setClass(mContext, ImeSubConfigActivity.class);
                    intent.putExtra("settype", (byte) 6);
                    intent.putExtra("title",
                            mContext.getString(R.string.app_name));
                    ((NotificationTask) task).setPendingIntent(intent,
                            PendingTarget.ACTIVITY);
                    if (task.getErrorType() == 2) {
                        TaskManager.schedule(mContext, task);
                    }
                }
            } else if (task == bufferTask) {
                // Both outcomes lead to installation. Success goes through DataInstallTask,
                // created with 2, the value onTaskResult checks for; failure installs directly.
                bufferTask.setIgnoreStateChange(true);
                if (task.isSuccess()) {
                    new DataInstallTask(this, 2,
                            8, bufferInfo.path, mContext).start();
                } else {
                    installDownloaded(((NetDownloadTask)downloadTask.getWrappedTask()).getInfo().path);
                }
            }
        }
    }

    public void start() {
        // A NetDownloadTask already under id 51 is reused; any other task there is cancelled.
        BaseDownloadTask task = TaskManager.getTask(51);
        if (task != null && !(task instanceof NetDownloadTask)) {
            task.cancel();
            task = null;
        }
        downloadTask = new NotificationTask(task == null
                ? new NetDownloadTask().configure(info) : task);
        downloadTask.setListener(this);

        bufferTask = new NotificationTask(
                new NetDownloadTask().configure(bufferInfo));
        bufferTask.setListener(this);
        // With a second download the progress range is split: 0 to 80 for the app and 80 to 100
        // for the data file. Otherwise no range is set.
        if (bufferTask.isConnected()) {
        	downloadTask.setProgressRange(0, 80);
            bufferTask.setProgressRange(80, 100);
        }
        downloadTask.attach(mContext, 51,
                null, mContext.getString(R.string.download) +
                        mContext.getString(R.string.app_name));
        downloadTask.setClickListener(this);
        downloadTask.launch(51);
    }

}
