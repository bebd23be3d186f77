package com.baidu.browser.explorer.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

/**
 * Builds the browser user agent and applies one fixed set of WebView settings. applySettings turns
 * on JavaScript, zoom, the wide viewport, storage and geolocation. When a context is given, their
 * data goes in app directories. Image loading and plugins follow WebViewOptions and both default
 * to on when the options are null.
 */
public class WebSettingsHelper {
    private static String buildAppTag() {
        final StringBuffer sb = new StringBuffer();
        sb.append("baidubrowser").append("/").append("4.5.0.0").append(" (Baidu; ").append("P1").append(" ").append(Build.VERSION.RELEASE).append(")");
        return sb.toString();
    }

    /**
     * A fixed Nexus One string with the device's Android release inserted, followed by the tag
     * from buildAppTag.
     */
    public static String buildUserAgent() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Mozilla/5.0 (Linux; U;").append(" Android ").append(Build.VERSION.RELEASE).append(" ").append("en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1").append(" ").append(buildAppTag());
        return sb.toString();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public static void applySettings(final WebSettings webSettings, final WebViewOptions webViewOptions, final Context context) {
        // A null settings object is ignored.
        if (webSettings == null) {
            return;
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(buildUserAgent());
        webSettings.setLightTouchEnabled(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setLoadsImagesAutomatically(webViewOptions != null ? webViewOptions.isLoadImages() : true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pages that declare no charset are decoded as GBK.
        webSettings.setDefaultTextEncodingName("GBK");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        if (context != null) {
            // getDir creates each directory when missing; mode 0 keeps it private to the app.
            final String path = context.getDir("databases", 0).getPath();
            final String path2 = context.getDir("geolocation", 0).getPath();
            final String path3 = context.getDir("appcache", 0).getPath();
            webSettings.setGeolocationDatabasePath(path2);
            webSettings.setDatabasePath(path);
            webSettings.setAppCachePath(path3);
        }
        // Plugin state applies only above API 7. ON_DEMAND is chosen only when the options turn
        // plugins off.
        if (Build.VERSION.SDK_INT > 7) {
            if (webViewOptions != null ? webViewOptions.isPluginEnabled() : true) {
                webSettings.setPluginState(WebSettings.PluginState.ON);
            } else {
                webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            }
        }
        // Requests for a new window go to BdChromeClient.onCreateWindow, which loads it in place.
        webSettings.setSupportMultipleWindows(false);
    }
}
