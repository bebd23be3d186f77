package com.baidu.browser.explorer.webview;

/**
 * Flags for image loading and plugins, read by WebSettingsHelper; a new instance has both false.
 */
public class WebViewOptions {
    private boolean loadImages;
    private boolean pluginEnabled;

    public WebViewOptions() {
    }

    public boolean isLoadImages() {
        return this.loadImages;
    }

    public boolean isPluginEnabled() {
        return this.pluginEnabled;
    }
}
