package com.baidu.browser.explorer.net;

/**
 * Why a request failed, as NetListener.onDownloadError reports it.
 */
public enum NetError {
    /** The connection failed or broke before the whole body was read. */
    ERROR_IO,
    /** The server answered with a status of 400 or more. */
    ERROR_HTTP
}
