package com.baidu.browser.explorer.webview;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Routes WebView chrome events to one WebEventListener and handles two page-to-app messages. A
 * console message "Explorer_JSI-isFoundVideo:..." shows the video banner. A prompt
 * "Explorer_JSI-onClickWiseVideoButton" is cancelled, and its page URL is saved on the BdWebView.
 * Other events run the WebChromeClient default and then go to the listener if one is set; the
 * listener stays null until setWebEvenListener is called.
 */
public class BdChromeClient extends WebChromeClient {
    private WebEventListener listener;

    public BdChromeClient() {
    }

    // Handles page messages of the form "Explorer_JSI-<command>:<args>".
    private boolean dispatchJsMessage(final String s, final WebEventListener webEventListener) {
        // Trace: "Explorer_JSI-isFoundVideo:1" loses its prefix to become "isFoundVideo:1". The
        // colon (char 58) is found at index 12, giving the command "isFoundVideo". A message with
        // no colon, another command or no listener returns false.
        boolean b = false;
        if (!TextUtils.isEmpty(s) && s.startsWith("Explorer_JSI-")) {
            final String substring = s.substring("Explorer_JSI-".length());
            final int index = substring.indexOf(58);
            if (index != -1) {
                final String substring2 = substring.substring(0, index);
                if (webEventListener != null && "isFoundVideo".equals(substring2)) {
                    webEventListener.showVideoBanner();
                    b = true;
                }
            }
        }
        return b;
    }

    @Override
    public View getVideoLoadingProgressView() {
        View c_return = null;
        if (this.listener != null) {
            c_return = this.listener.getVideoLoadingProgressView();
        }
        // Falls back to the default view when there is no listener or the listener returns null.
        return (c_return != null) ? c_return : super.getVideoLoadingProgressView();
    }

    @Override
    @Deprecated
    public void onConsoleMessage(final String s, final int n, final String s2) {
        super.onConsoleMessage(s, n, s2);
        // The result is ignored; super runs first in every case.
        if (this.dispatchJsMessage(s, this.listener)) {}
    }

    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        boolean c_return = false;
        // A matched message returns true, marking it handled. Any other message gets the default
        // result.
        c_return = (consoleMessage != null && this.dispatchJsMessage(consoleMessage.message(), this.listener)) ? true : super.onConsoleMessage(consoleMessage);
        return c_return;
    }

    @Override
    public boolean onCreateWindow(final WebView webView, final boolean b, final boolean b2, final Message message) {
        // Loads the requested URL in this same view and reports the request as handled. A
        // temporary view receives the new window and hands its URL back to this view.
        final WebView.WebViewTransport transport = (WebView.WebViewTransport) message.obj;
        final WebView target = new WebView(webView.getContext());
        target.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        transport.setWebView(target);
        message.sendToTarget();
        return true;
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (this.listener != null) {
            this.listener.hideCustomView();
        }
    }

    @Override
    public boolean onJsPrompt(final WebView webView, final String url, String substring, final String s, final JsPromptResult jsPromptResult) {
        // substring holds the prompt message. Only an exact "onClickWiseVideoButton" after the
        // prefix is handled; cancel answers the page's prompt as dismissed.
        if (!TextUtils.isEmpty(substring) && substring.startsWith("Explorer_JSI-")) {
            substring = substring.substring("Explorer_JSI-".length());
            if (!TextUtils.isEmpty(substring) && "onClickWiseVideoButton".equals(substring)) {
                jsPromptResult.cancel();
                if (webView instanceof BdWebView) {
                    ((BdWebView) webView).setPromptUrl(url);
                }
                return true;
            }
        }
        // When the message had the prefix but another command, super receives it with the prefix
        // already removed, because substring was reassigned.
        return super.onJsPrompt(webView, url, substring, s, jsPromptResult);
    }

    @Override
    public void onProgressChanged(final WebView webView, final int progress) {
        super.onProgressChanged(webView, progress);
        if (this.listener != null) {
            this.listener.onProgressChanged(webView, progress);
        }
    }

    @Override
    public void onReceivedTitle(final WebView webView, final String s) {
        super.onReceivedTitle(webView, s);
        if (this.listener != null) {
            // Besides the title, the listener receives the page's current URL.
            this.listener.onReceivedTitle(webView, s, webView.getUrl());
        }
    }

    @Override
    @Deprecated
    public void onShowCustomView(final View view, final int n, final CustomViewCallback customViewCallback) {
        // Same forwarding as the two-argument form; the orientation n is not passed to the
        // listener.
        super.onShowCustomView(view, n, customViewCallback);
        if (this.listener != null) {
            this.listener.onShowCustomView(view, customViewCallback);
        }
    }

    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> callback, final FileChooserParams params) {
        // With no listener the default runs, which returns false, so the page's file input gets no
        // chooser.
        if (this.listener == null) {
            return super.onShowFileChooser(webView, callback, params);
        }
        // Returning true commits to delivering a value to callback later. The listener gets an
        // intent built from the file types the page accepts.
        this.listener.openFileChooser(callback, params.createIntent());
        return true;
    }

    @Override
    public void onShowCustomView(final View view, final CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, customViewCallback);
        if (this.listener != null) {
            this.listener.onShowCustomView(view, customViewCallback);
        }
    }

    public void setWebEvenListener(final WebEventListener listener) {
        this.listener = listener;
    }
}
