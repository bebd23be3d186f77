/*
 * Web view client that keeps link navigation inside the same WebView and cancels any page load
 * that reports an SSL certificate error.
 */
package com.baidu.input_epd;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BoutiqueWebViewClient extends WebViewClient {
    final ImeBoutiqueWebViewActivity activity; // WebView所在的Activity

    BoutiqueWebViewClient(ImeBoutiqueWebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancelling the handler stops the load instead of carrying on past the error.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    /**
     * Returning true tells the WebView the URL was handled here, once it has been loaded into this
     * same view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
