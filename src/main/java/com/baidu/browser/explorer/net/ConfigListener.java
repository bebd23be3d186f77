/*
 * Receives the full text of a finished download as one string.
 */
package com.baidu.browser.explorer.net;

public interface ConfigListener {
    public void onStringReceived(String text);
}
