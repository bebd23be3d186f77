/*
 * Shows a cached HTML page in a WebView inside a pull-to-refresh layout and refreshes that page
 * over the network. A version check sends the locally stored version; resources listed in
 * pendingData are downloaded next to the page, and finishLoad saves the page and its version and
 * then reloads it. currentRequest holds the one request in flight and pendingData the reply being
 * applied, and finishLoad clears both. Network results come back through toUI and are handled on
 * the UI thread.
 */
package com.baidu.input.layout.ciku;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.input.layout.widget.PullRefreshLayout;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.CellUpdateHandler;
import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.TextResultHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;

import java.io.File;

public final class CikuWebPanel extends PullRefreshLayout implements
		View.OnClickListener, INetListener {

	WebView webView;

	AbsLinkHandler downloadHandler;

	private AbsLinkHandler currentRequest;

	FreshContent pendingData;

	int retryCount = 0;

	private String contentPath = AppStrings.paths[8] + AppStrings.paths[64]
			+ "content.html";

	private String versionPath = AppStrings.paths[8] + AppStrings.paths[64]
			+ "version.txt";

	private String contentUrl = "file://" + contentPath;

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public CikuWebPanel(Context context) {
		super(context, 1);
		webView = new WebView(context);
		webView.setBackgroundColor(0xffebebed);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new PromptChromeClient(this));
		webView.setWebViewClient(new PageViewClient(this));
		// 开启JS
		webView.getSettings().setJavaScriptEnabled(true);
		// removeJavascriptInterface exists only from API level 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}

		setBackgroundColor(0xffebebed);
		setDragListener(this);
	}

	/**
	 * On success pendingData must be set, because its content and version are written before the
	 * page is reloaded. Clearing currentRequest and pendingData lets the next version check start.
	 */
	final void finishLoad(boolean isSuccess, String tip) {
		if (isSuccess) {
			SysFileManager.save(contentPath, pendingData.content.getBytes());
			// 记录content.html版本号
			SysFileManager.save(versionPath, String
					.valueOf(pendingData.version).getBytes());
			webView.loadUrl(contentUrl);
			// 取消未完成的JS请求
			if (downloadHandler != null) {
				downloadHandler.cancelRunnable(true);
				downloadHandler = null;
			}
		}
		if (tip != null) {
			Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
		}
		
		currentRequest = null;
		pendingData = null;
		setLoadState(false);
	}

	private void startVersionCheck() {
		// While a request is in flight, further calls, such as clicks, start nothing.
		if (currentRequest == null) {
			setLoadState(true);
			byte[] version = SysFileManager.open(versionPath, false);
			currentRequest = new TextResultHandler(this, (byte) 102,
					AppStrings.urls[3] + ((version == null) ? "0" : new String(version)));
			currentRequest.connect();
		}
	}

	final void startContentFetch() {
		currentRequest = new CellUpdateHandler(this);
		currentRequest.connect();
	}

	final void downloadNextResource() {
		if (pendingData != null) {
			// Only the first URL is taken. The file name is the text after the last slash, so
			// ".../img/a.png" is saved as a.png beside content.html. A missing or empty list
			// completes the load at once.
			if (pendingData.resourceUrls == null || pendingData.resourceUrls.isEmpty()) {
				finishLoad(true, null);
			} else {
				String url = (String) pendingData.resourceUrls.get(0);
				String filePath = AppStrings.paths[8] + AppStrings.paths[64]
						+ url.substring(url.lastIndexOf('/') + 1);
				currentRequest = new DownloadResReq(this, (byte) 103, url,
						filePath, false, true);
				currentRequest.connect();
			}
		}
	}

	public void loadContent() {
		setLoadState(true);
		// A refresh is forced when flag 2163 is set or no cached page exists; when offline, the
		// attempt ends with tip 40 instead.
		if (AppState.prefs.getFlag(2163)
				|| !new File(contentPath).exists()) {
			DeviceInfo.isOnline(getContext());
			if (AppState.netStat <= 0) {
				finishLoad(false, AppStrings.tips[40]);
			} else {
				// 检查更新
				startVersionCheck();
			}
		} else {
			// 正常加载
			webView.loadUrl(contentUrl);
			// 取消未完成的JS请求
			if (downloadHandler != null) {
				downloadHandler.cancelRunnable(true);
				downloadHandler = null;
			}
		}

	}

	@Override
	public void onClick(View v) {
		startVersionCheck();
	}

	@Override
	public void toUI(int code, String[] message) {
		// post runs ToUiTask on the view's UI thread, whatever thread this callback arrives on.
		post(new ToUiTask(this, code, message));
	}
}
