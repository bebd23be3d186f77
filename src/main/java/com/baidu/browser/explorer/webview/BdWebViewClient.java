package com.baidu.browser.explorer.webview;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Forwards page start, finish and error events to a WebEventListener after the default handling.
 * For key events and URL loading, the listener's answer replaces the default whenever a listener
 * is set. With no listener, the WebViewClient defaults apply.
 */
public class BdWebViewClient extends WebViewClient {
    private WebEventListener listener;

    public BdWebViewClient() {
    }

    @Override
    public void onPageFinished(final WebView webView, final String s) {
        super.onPageFinished(webView, s);
        if (this.listener != null) {
            this.listener.onPageFinished(webView, s);
        }
    }

    @Override
    public void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
        super.onPageStarted(webView, s, bitmap);
        if (this.listener != null) {
            this.listener.onPageStarted(webView, s, bitmap);
        }
    }

    @Override
    public void onReceivedError(final WebView webView, final int n, final String s, final String s2) {
        super.onReceivedError(webView, n, s, s2);
        if (this.listener != null) {
            this.listener.onReceivedError(webView, n, s, s2);
        }
    }

    public void setWebEvenListener(final WebEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideKeyEvent(final WebView webView, final KeyEvent keyEvent) {
        boolean c_return = false;
        c_return = ((this.listener != null) ? this.listener.shouldOverrideKeyEvent(webView, keyEvent) : super.shouldOverrideKeyEvent(webView, keyEvent));
        return c_return;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
        boolean c_return = false;
        // A true answer from the listener stops the WebView from loading the URL itself.
        c_return = ((this.listener != null) ? this.listener.shouldOverrideUrlLoading(webView, s) : super.shouldOverrideUrlLoading(webView, s));
        return c_return;
    }
}
