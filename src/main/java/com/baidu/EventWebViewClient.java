package com.baidu;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the loading label while an event page loads and the no-network text when it fails.
 */
class EventWebViewClient
  extends WebViewClient
{
  final EventWebView owner;
  
  EventWebViewClient(EventWebView paramEventWebView)
  {
    this.owner = paramEventWebView;
  }
  
  @Override
  public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap)
  {
    super.onPageStarted(paramWebView, paramString, paramBitmap);
    // showLoading and hideLoading pair with each page start and finish.
    this.owner.showLoading();
  }
  
  @Override
  public void onPageFinished(WebView paramWebView, String paramString)
  {
    super.onPageFinished(paramWebView, paramString);
    this.owner.hideLoading();
  }
  
  @Override
  public void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2)
  {
    super.onReceivedError(paramWebView, paramInt, paramString1, paramString2);
    // Hidden on error too, so the label does not stay on screen.
    this.owner.hideLoading();
    // noNetView may be null; the web view is hidden either way.
    if (this.owner.noNetView != null) {
      this.owner.noNetView.setVisibility(View.VISIBLE);
    }
    // INVISIBLE keeps the web view's space in the layout, unlike GONE.
    this.owner.webView.setVisibility(View.INVISIBLE);
  }
}
