package com.baidu;

/**
 * A task restored with download style "m3u8": it fetches the playlist file like any other
 * download, but its size is not checked against the expected total.
 */
class M3u8DownloadTask extends DownloadTask
{
    M3u8DownloadTask(DownloadInfo info)
    {
        super(info);
        // Set right after the super constructor, so DownloadTask's constructor still sees it
        // unset.
        m3u8Mode = true;
    }
}
