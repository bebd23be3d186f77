package com.baidu;

import android.text.TextUtils;

import com.baidu.browser.download.DownloadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Download task that resumes from the bytes already on disk, retries with a growing delay and
 * checks the final size against the expected total.
 */
public class DownloadTask extends AbstractDownloadTask
{
    DownloadTransferListener listener;
    boolean           m3u8Mode;

    DownloadTask(DownloadInfo info)
    {
        super(info);

        listener = new DownloadTransferListener(this);
        listener.setBufferSize(16384);
        downloaded = 0;
        // Seeds progress from the partial file on disk so a restarted task counts bytes already
        // saved.
        info.transferredBytes = DownloadUtils.getFileSize(info.savePath + info.fileName);
        m3u8Mode = false;
        canRetry = true;
    }

    /**
     * Restart the download after a delay that grows with each retry
     *
     * @return false if no retries are left, or the wait was interrupted while the task is not paused
     */
    final boolean retryAfterDelay()
    {
        boolean ret = true;

        retriesLeft--;
        if (canRetry && retriesLeft >= 0)
        {
            //Postpone
            try
            {
                // Delay grows by ten seconds per used retry: the first retry waits 10000 ms, the
                // twelfth waits 120000 ms.
                long time = 10000 * (12 - retriesLeft);
                Thread.sleep(time);
                //Check current status
                if (info.status == TaskStatus.RUNNING)
                {
                    // A task paused or stopped during the wait is not restarted.
                    start();
                }
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                // An interrupt while paused still counts as a handled retry; any other interrupt
                // ends retrying.
                if (info.status != TaskStatus.PAUSED)
                {
                    ret = false;
                }
            }
        }
        else
        {
            ret = false;
        }

        return ret;
    }

    /**
     * Verify downloaded size against the total size
     *
     * @return true if the download is complete, the total size is unknown or the task is an m3u8 download
     */
    final boolean verifySize()
    {
        boolean valid = true;
        if (!isM3u8() && info.totalBytes > 0)
        {
            if (info.transferredBytes < info.totalBytes)
            {
                //Resume incomplete download
                if (canRetry)
                {
                    start();
                }
                else
                {
                    listener.onError(new Throwable("移动网络出错"));
                }
                valid = false;
            }
            else if (info.transferredBytes > info.totalBytes * 1.1)
            {
                this.stop();
                listener.onError(new Throwable("超过100%。总大小：" + info.totalBytes + "，已下载：" + info
                    .transferredBytes));
                valid = false;
            }
        }
        return valid;
    }

    final boolean isM3u8()
    {
        // Any "m3u8" in the file name or url switches to m3u8 handling, which skips the size
        // check.
        return m3u8Mode || info.fileName.contains("m3u8") || info.url.contains("m3u8");
    }

    final void exit()
    {
        try
        {
            outputStream.close();
        }
        catch (Exception e)
        {
        }
        outputStream = null;
    }

    /**
     * Mark task as paused and stop it.
     */
    @Override
    void pause()
    {
        info.status = TaskStatus.PAUSED;
        info.speed = 0;
        stop();
    }

    /**
     * Start download from url
     */
    @Override
    void start()
    {
        try
        {
            DownloadUtils.ensureDir(info.savePath);
            Map<String, String> header = new HashMap<String, String>();
            // Re-reads the file length on every start so the Range header matches what is actually
            // on disk.
            info.transferredBytes = DownloadUtils.getFileSize(info.savePath + info.fileName);
            // An open-ended range asks the server for everything from the current byte onward;
            // zero requests the whole file.
            header.put("Range", "bytes=" + info.transferredBytes + "-");
            if (!TextUtils.isEmpty(info.extra))
            {
                header.put("Referer", info.extra);
            }
            lastActive = System.currentTimeMillis();
            currentUrl = info.url;
            DownloadTaskManager.getInstance(null).getConnectionConfig()
                .startDownload(info.key, info.url, header, null, listener);
        }
        catch (Exception e)
        {
            // Any setup failure, including a failure to create the directory, is reported through
            // the listener instead of being thrown.
            listener.onError(new Throwable());
        }
    }

    /**
     * Disconnect from server
     */
    void stop()
    {
        DownloadTaskManager.getInstance(null).getConnectionConfig().stopDownload(info.key, true, listener);
    }
}
