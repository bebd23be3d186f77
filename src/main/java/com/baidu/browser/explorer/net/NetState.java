package com.baidu.browser.explorer.net;

/**
 * Steps of a request that NetListener.onStateChanged reports.
 */
public enum NetState {
    /** The connection is being opened. */
    CONNECTING,
    /** The server answered with a status line. */
    CONNECTED
}
