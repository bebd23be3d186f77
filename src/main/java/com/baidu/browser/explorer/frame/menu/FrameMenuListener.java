/*
 * Receives BdFrameMenuLayout's item choices, with the page title or URL where passed.
 */
package com.baidu.browser.explorer.frame.menu;

public interface FrameMenuListener {
    public void reportMenuEvent(String title, String url);

    public void onMenuTabClick(String url);

    public void onMenuShare(String url);

    public void onMenuDismissed();
}
