/*
 * Outcome passed to ProgressListener with each progress report.
 */
package com.baidu;

public enum DownloadError {

    /**
     * 无错误
     */
    NO_ERROR,

    /**
     * 下载失败
     */
    DOWNLOAD_ERROR
}
