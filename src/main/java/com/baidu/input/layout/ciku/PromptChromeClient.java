/*
 * Turns a JavaScript prompt from the page into a TextResultHandler request with id 104 that
 * carries the prompt message.
 */
package com.baidu.input.layout.ciku;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.baidu.input.network.TextResultHandler;

/**
 * Js接口
 */
class PromptChromeClient extends WebChromeClient {
	final CikuWebPanel panel;

	PromptChromeClient(CikuWebPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onJsPrompt(WebView webview, String url, String message,
			String defaultValue, JsPromptResult result) {
		// While one such request is held, further prompts start nothing.
		if (panel.downloadHandler == null) {
			panel.downloadHandler = new TextResultHandler(panel,
					(byte) 104, message);
			panel.downloadHandler.connect();
		}
		// Confirming and returning true ends the prompt without showing a dialog.
		result.confirm();
		return true;
	}
}
