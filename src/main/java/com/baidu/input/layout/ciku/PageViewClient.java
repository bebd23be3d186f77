/*
 * Links the panel's WebView to the panel: a finished page becomes the panel's content and ends the
 * loading state, and any link the page opens is launched as action 0x1e.
 */
package com.baidu.input.layout.ciku;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeCellManActivity;

class PageViewClient extends WebViewClient {
	final CikuWebPanel panel;

	PageViewClient(CikuWebPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onPageFinished(WebView webview, String url) {
		super.onPageFinished(webview, url);
		panel.setContent(panel.webView);
		panel.setLoadState(false);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		ImeCellManActivity.installingFromStore = true;
		ImeIntentFactory.launchAction(panel.getContext(), (byte) 0x1e,
				url);
		// Returning true keeps the WebView from loading the URL itself.
		return true;
	}
}
