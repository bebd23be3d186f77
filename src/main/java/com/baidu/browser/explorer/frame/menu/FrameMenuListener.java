package com.baidu.browser.explorer.frame.menu;

/**
 * Receives the chosen action with the url and title last passed to showMemu.
 */
public interface FrameMenuListener {
    public void share(String title, String url);

    public void copyUrl(String url);

    public void openInBrowser(String url);

    public void close();
}
