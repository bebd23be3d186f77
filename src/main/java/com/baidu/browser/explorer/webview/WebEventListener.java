package com.baidu.browser.explorer.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Callbacks shared by BdWebViewClient and BdChromeClient. Without a listener, both fall back to
 * the default WebView behaviour.
 */
public interface WebEventListener {
    View getVideoLoadingProgressView();

    boolean hideCustomView();

    /**
     * A page's file input: the chosen file, or null, goes to p0; p1 picks a file of the types
     * the page accepts.
     */
    void openFileChooser(ValueCallback<Uri[]> p0, Intent p1);

    void onPageFinished(WebView p0, String p1);

    void onPageStarted(WebView p0, String p1, Bitmap p2);

    void onProgressChanged(WebView p0, int p1);

    void onReceivedError(WebView p0, int p1, String p2, String p3);

    void onReceivedTitle(WebView p0, String p1, String p2);

    void onShowCustomView(View p0, WebChromeClient.CustomViewCallback p1);

    /**
     * BdChromeClient ignores the returned value.
     */
    boolean showVideoBanner();

    boolean shouldOverrideKeyEvent(WebView p0, KeyEvent p1);

    boolean shouldOverrideUrlLoading(WebView p0, String p1);
}
