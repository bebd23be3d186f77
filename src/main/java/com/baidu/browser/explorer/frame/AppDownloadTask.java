/*
 * Decides, when run, whether the download banner is shown and which download source the
 * controller's download manager records. The banner is shown only if downloading is allowed, a
 * specific app package is not installed, and AppUtils reports external storage. Every other case
 * hides the banner and sets the source to UNKNOW.
 */
package com.baidu.browser.explorer.frame;

import android.view.View;

import com.baidu.AppUtils;
import com.baidu.browser.explorer.download.DownloadSource;

class AppDownloadTask implements Runnable {
    final BdFrameController explorer;
    /**
     * Passed to the download manager only when the banner ends up visible; otherwise UNKNOW is set
     * instead.
     */
    final DownloadSource downloadType;
    final boolean canDownload;

    AppDownloadTask(BdFrameController explorer, boolean canDownload,
                    DownloadSource downloadType) {
        this.explorer = explorer;
        this.canDownload = canDownload;
        this.downloadType = downloadType;
    }

    @Override
    public void run() {
        if (canDownload) {
            boolean isExplorerEnabled = AppUtils.isAppInstalled(explorer.activity, "com.baidu.browser.apps");
            // 已安装时不再查询下载目录
            boolean isDownloadPathEnabled = !isExplorerEnabled && (AppUtils.getExternalStorage(explorer.mContext) != null);

            // Three outcomes: if the package is installed, the banner is hidden. If it is not
            // installed and there is no external storage, the banner is hidden. If it is not
            // installed and storage exists, the banner is shown and downloadType is applied.
            if (isExplorerEnabled || !isDownloadPathEnabled) {
                BdFrameController.setViewVisibility(explorer, explorer.downloadBanner, View.GONE);

                // The manager may be absent; then only the banner visibility changes.
                if (explorer.downloadManager != null) {
                    explorer.downloadManager.setDownloadType(DownloadSource.UNKNOW);
                }
            } else {
                BdFrameController.setViewVisibility(explorer, explorer.downloadBanner, View.VISIBLE);

                if (explorer.downloadManager != null) {
                    explorer.downloadManager.setDownloadType(downloadType);
                }
            }
        } else {
            BdFrameController.setViewVisibility(explorer, explorer.downloadBanner, View.GONE);

            if (explorer.downloadManager != null) {
                explorer.downloadManager.setDownloadType(DownloadSource.UNKNOW);
            }
        }
    }
}
