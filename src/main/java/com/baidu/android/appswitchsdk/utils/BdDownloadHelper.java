package com.baidu.android.appswitchsdk.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.DownloadInfo;
import com.baidu.DownloadListener3;
import com.baidu.TaskStatus;
import com.baidu.browser.download.DownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads the browser package to BdResConstants.DOWNLOAD_PATH_FILE through the browser's
 * DownloadManager, one task at a time. The task's key is kept in the app switch preferences, so
 * a later process finds the same task; the events of that task go to the listeners.
 */
public final class BdDownloadHelper implements DownloadListener3 {

    /**
     * There is one value per DownloadListener3 callback except onRefresh.
     */
    public enum DownloadStatus {
        ONSTART, ONRECEIVE, ONPAUSE, ONSUCCESS, ONFAIL, ONCANCEL
    }

    public interface Listener {
        /**
         * data holds download_key, download_filename, download_filelength and
         * download_transferredlength.
         */
        void onStatusEvent(DownloadStatus status, Bundle data);
    }

    private static final String KEY_DOWNLOAD_ID = "download_id";
    private static BdDownloadHelper sInstance;

    private final Context mContext;
    /**
     * Copy-on-write lets a listener add or remove itself inside onStatusEvent without breaking the
     * dispatch loop.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    private String mTargetUrl;

    private BdDownloadHelper(Context context) {
        mContext = context;
        // This receives the events of every DownloadManager task; dispatch passes on only those of
        // the saved key.
        DownloadManager.getInstance().init(context);
        DownloadManager.getInstance().addTaskListener(this);
    }

    /**
     * Only the first caller's context is kept.
     */
    public static synchronized BdDownloadHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the singleton holds no activity.
            sInstance = new BdDownloadHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        // A listener added twice still gets each event only once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Remembers the task key; an unknown key makes the next startDownload begin a new task.
     */
    public void saveDownloadId(String id) {
        // commit writes synchronously, so the key is stored before startDownload returns.
        mContext.getSharedPreferences(BdResConstants.PREFERENCE_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_DOWNLOAD_ID, id).commit();
    }

    private String getDownloadId() {
        return mContext.getSharedPreferences(BdResConstants.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(KEY_DOWNLOAD_ID, "");
    }

    /**
     * The saved task, or null when there is none.
     */
    public DownloadInfo getTaskInfo() {
        String id = getDownloadId();
        return TextUtils.isEmpty(id) ? null : DownloadManager.getInstance().getTaskInfo(id);
    }

    public boolean isDownloading() {
        DownloadInfo info = getTaskInfo();
        // READY counts as downloading, so a task that is queued but not yet running is not started
        // a second time.
        return info != null && (info.status == TaskStatus.RUNNING || info.status == TaskStatus.READY);
    }

    public boolean isPaused() {
        DownloadInfo info = getTaskInfo();
        // AUTOPAUSE counts as paused, so startDownload resumes such a task as well.
        return info != null && (info.status == TaskStatus.PAUSED || info.status == TaskStatus.AUTOPAUSE);
    }

    public void startDownload(String url) {
        startDownload(url, null);
    }

    /**
     * Callers on several threads get one task: a running task is left alone and a paused one
     * resumes; otherwise a new task starts. Once the package is downloaded, targetUrl (when given)
     * is left for the browser to open, in the form AppSwitchActivity writes its launching intent.
     */
    public synchronized void startDownload(String url, String targetUrl) {
        // This is set even when the call returns early, so success writes the latest targetUrl;
        // passing null clears it.
        mTargetUrl = targetUrl;
        if (isDownloading()) {
            return;
        }
        if (isPaused()) {
            DownloadManager.getInstance().resume(getDownloadId());
            return;
        }
        // An old package, or a failed task's part of one, would make the new one get another name.
        File file = new File(BdResConstants.DOWNLOAD_PATH_FILE);
        file.delete();
        new File(file.getPath() + ".dltmp").delete();
        String key = DownloadManager.getInstance().createDownload(url, url, file.getName(), null,
                BdResConstants.DOWNLOAD_PATH_FOLDER, 0);
        // dispatch passes on only the events of the saved key, so this must follow createDownload
        // at once.
        saveDownloadId(key);
    }

    public void pauseDownload() {
        String id = getDownloadId();
        if (!TextUtils.isEmpty(id)) {
            // With no saved key there is no task to pause.
            DownloadManager.getInstance().pauseTask(id);
        }
    }

    public void quit() {
        DownloadManager.getInstance().quit();
    }

    private void dispatch(String id, DownloadStatus status) {
        // Events of other tasks on the shared DownloadManager end here.
        if (TextUtils.isEmpty(id) || !id.equals(getDownloadId())) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("download_key", id);
        DownloadInfo info = DownloadManager.getInstance().getTaskInfo(id);
        // Without task info, the bundle holds only download_key.
        if (info != null) {
            data.putString("download_filename", info.fileName);
            data.putLong("download_filelength", info.totalBytes);
            data.putLong("download_transferredlength", info.transferredBytes);
        }
        // The file is written before the listeners run, so it exists by the time any listener
        // reacts to ONSUCCESS.
        if (status == DownloadStatus.ONSUCCESS && !TextUtils.isEmpty(mTargetUrl)) {
            writeTargetFile(mTargetUrl);
        }
        for (Listener listener : mListeners) {
            listener.onStatusEvent(status, data);
        }
    }

    private static void writeTargetFile(String url) {
        try {
            FileOutputStream out = new FileOutputStream(BdResConstants.DOWNLOAD_PATH_FOLDER
                    + "baidubrowser_extra_" + System.currentTimeMillis() + ".md5");
            out.write(("version:1;action:android.intent.action.VIEW;data:" + url + ";type:").getBytes());
            out.close();
        } catch (IOException e) {
            BdLog.e(e.toString());
        }
    }

    @Override
    public void onStart(String id, long startTime, Long receivedBytes, String srcUrl, String savePath) {
        dispatch(id, DownloadStatus.ONSTART);
    }

    @Override
    public void onReceive(String id, long splitCount, long receivedBytes, long totalBytes) {
        dispatch(id, DownloadStatus.ONRECEIVE);
    }

    @Override
    public void onSuccess(String id, long startTime, long endTime, String savePath, String srcUrl,
            long fileSize) {
        dispatch(id, DownloadStatus.ONSUCCESS);
    }

    @Override
    public void onFail(String id, long splitCount, String msg, String savePath, String srcUrl) {
        dispatch(id, DownloadStatus.ONFAIL);
    }

    @Override
    public void onCancel(String id, long startTime, long endTime, String savePath, String srcUrl) {
        dispatch(id, DownloadStatus.ONCANCEL);
    }

    @Override
    public void onPause(String id, long startTime, long endTime, String savePath, String srcUrl,
            String holdRangeIdx) {
        dispatch(id, DownloadStatus.ONPAUSE);
    }

    @Override
    public void onRefresh(List responseInfo) {
    }
}
