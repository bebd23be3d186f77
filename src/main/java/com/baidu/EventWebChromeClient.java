/*
 * Uses JavaScript prompt() as a bridge: the prompt message goes to the owner's jsBridge. When the
 * bridge handles it and has a callback, the prompt returns the callback name applied to the quoted
 * result.
 */
package com.baidu;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class EventWebChromeClient
  extends WebChromeClient
{
  final EventWebView owner;
  
  EventWebChromeClient(EventWebView paramEventWebView)
  {
    this.owner = paramEventWebView;
  }
  
  @Override
  public boolean onJsPrompt(WebView paramWebView, String paramString1, String paramString2, String paramString3, JsPromptResult paramJsPromptResult)
  {
    String str;
    this.owner.jsBridge.reset();
    if ((this.owner.jsBridge.handleJsCall(paramString2, this.owner.context)) && (this.owner.jsBridge.hasCallback()))
    {
      str = "javascript:" + this.owner.jsBridge.getCallback() + "('" + this.owner.jsBridge.getResult() + "')";
      paramJsPromptResult.confirm(this.owner.jsBridge.getCallback() + "('" + this.owner.jsBridge.getResult() + "')");
    }
    else
    {
      paramJsPromptResult.confirm();
    }
    // Returning true tells the WebView the prompt is already answered, so no native prompt dialog
    // appears.
    return true;
  }
}
