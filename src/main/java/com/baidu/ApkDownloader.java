/*
 * Downloads an archive on its own thread into a temp file named after the package, resuming from a
 * partial file or reusing a complete one already on disk. It reports progress to the listener and
 * the status button. run prepares the folder and path, checkLocalFile decides whether a transfer
 * is needed, and startDownload issues a request whose callbacks arrive in toUI. toUI finishes the
 * download (rename and cleanup), rescales a percentage, or tries again through startDownload,
 * which gives up after six requests. Both completion and final failure call cleanupTask, which
 * stops and unregisters the package in TaskRegistry.
 */
package com.baidu;

import com.baidu.input.layout.store.boutique.BoutiqueStatusButton;
import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppStrings;

import java.io.File;

public class ApkDownloader extends Thread implements INetListener {
    protected String url;
    protected String packageName;
    protected String apkDir;
    protected long totalSize;
    /**
     * Length of the temp file found when the thread started; adjustProgress uses it to turn the
     * request's percentage into one for the whole file.
     */
    protected long downloadedSize;
    protected int progress;
    protected ProgressListener listener;
    protected DownloadResReq request;
    protected String path;
    /**
     * Number of requests made so far; startDownload reports failure once this exceeds 5, so at
     * most six requests are made.
     */
    private byte retryCount;
    private BoutiqueStatusButton statusButton;

    public ApkDownloader(String name, String vUrl, long size,
            ProgressListener listener, BoutiqueStatusButton btn) {
        initTask(name, vUrl, size);
        this.listener = listener;
        retryCount = 0;
        statusButton = btn;
    }

    private void initTask(String name, String vUrl, long size) {
        packageName = name;
        url = vUrl;
        totalSize = size;
    }

    /**
     * Maps a percentage of the remaining bytes to a percentage of the whole file. For example,
     * with totalSize 1000, downloadedSize 400 and nProgress 50, the new bytes are 0.5 × 600 = 300
     * and the result is (300 + 400) / 1000 × 100 = 70. A result of 100 is lowered to 99, so only
     * the success branch of toUI reports 100.
     */
    private int adjustProgress(int nProgress) {
        if (downloadedSize != 0 && downloadedSize < totalSize) {
            float nDownLoadSize = ((float) nProgress / (float) 100)
                    * (totalSize - downloadedSize);
            if (nDownLoadSize + downloadedSize <= totalSize) {
                nProgress = (int) ((nDownLoadSize + downloadedSize) / totalSize * 100);
            }
        }
        if (nProgress == 100) {
            nProgress--;
        }
        return nProgress;
    }

    /**
     * The path is the folder run creates, then the package name, then a ".apk.temp" suffix that
     * toUI strips on success.
     */
    private String getTempApkPath() {
        String name = AppStrings.paths[103] + "apks/" + packageName
                + ".apk.temp";
        return name;
    }

    /**
     * Returns false when no request is needed. A file of exactly totalSize is reported complete,
     * the button is set to state 5 and the task is cleaned up. A larger file is deleted and
     * downloadedSize reset to 0. A smaller file is kept, and its length is used to rescale
     * progress.
     */
    private boolean checkLocalFile() {
        boolean ret = true;
        File file = new File(path);
        if (file.exists()) {
            downloadedSize = file.length();
            if (file.length() == totalSize) {
                ret = false;
                progress = 100;
                if (listener != null) {
                    listener.onProcessChanged(DownloadError.NO_ERROR, progress,
                            packageName, true);
                }
                if (statusButton != null) {
                    statusButton.setState(5);
                }
                cleanupTask();
            } else if (file.length() >= totalSize) {
                file.delete();
                downloadedSize = 0;
            }
        }
        return ret;
    }

    private void cleanupTask() {
        TaskRegistry.getInstance().stopTask(packageName);
        TaskRegistry.getInstance().unregisterTask(packageName);
    }

    private void startDownload() {
        // The count is checked before the increment, so counts 0 through 5 each start a request
        // and the seventh call reports DOWNLOAD_ERROR.
        if (retryCount > 5) {
            if (listener != null && packageName != null)
                listener.onProcessChanged(DownloadError.DOWNLOAD_ERROR,
                        progress, packageName, false);
            cleanupTask();
        } else {
            retryCount++;
            request = new DownloadResReq(this, (byte) 0, url, path,
                    false, false);
            request.showDeterminate(true);
            request.connect();
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void clearListener() {
        listener = null;
    }

    public void cancelDownload() {
        if (request != null) {
            request.cancelRunnable(true);
        }
    }

    @Override
    public void run() {
        // The folder must exist before the request writes the temp file into it.
        apkDir = AppStrings.paths[103] + "apks/";
        File file = new File(apkDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        path = getTempApkPath();
        if (checkLocalFile()) {
            startDownload();
        }
    }

    @Override
    public void toUI(int fnResult, String[] param) {
        // Set when the callback means failure; it leads to another attempt through startDownload.
        boolean flag = false;
        // With two or more params, param[0] says whether the download succeeded and param[1] holds
        // the temp path. A single param is a percentage. Null or empty params count as failure.
        if (param != null && param.length > 1) {
            if (param[0].equals("true")) {
                String path = param[1];
                File file = new File(path);
                // Drops the last 5 characters, ".temp", so "x.apk.temp" becomes "x.apk".
                file.renameTo(new File(path.substring(0, path.length() - 5)));

                progress = 100;
                if (listener != null) {
                    listener.onProcessChanged(DownloadError.NO_ERROR, progress,
                            packageName, true);
                }
                if (statusButton != null) {
                    statusButton.setState(5);
                }
                cleanupTask();
                return;
            } else {
                flag = true;
            }
        } else if (param != null && param.length > 0) {
            try {
                // A non-numeric value is swallowed and progress keeps its old value, but the
                // listener is still notified below.
                progress = adjustProgress(Integer.parseInt(param[0]));
            } catch (Exception e) {
            }
        } else {
            flag = true;
        }
        if (flag) {
            startDownload();
        } else if (listener != null && packageName != null) {
            listener.onProcessChanged(DownloadError.NO_ERROR, progress,
                    packageName, true);
        }
    }
}
