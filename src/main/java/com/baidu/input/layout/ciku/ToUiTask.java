/*
 * Carries one result code and its string arguments back to a CikuWebPanel and acts on it when run.
 * Code 0x66 parses a response into the panel's pending content and starts fetching. Codes 0x67 and
 * 0x04 advance the resource download queue. Code 0x68 hands data to the page script.
 */
package com.baidu.input.layout.ciku;

import com.baidu.input.network.ConfigFetchHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

class ToUiTask implements Runnable {
	final CikuWebPanel panel;

	final int code;

	final String[] args;

	ToUiTask(CikuWebPanel owner, int cd, String[] param) {
		panel = owner;
		code = cd;
		args = param;
	}

	@Override
	public void run() {
		String savePath;
		switch (code) {
		case 0x66:
			if (args == null || args.length == 0) {
				panel.finishLoad(false, AppStrings.tips[40]);
				return;
			}
			AppState.prefs.setFlag(2163, false);
			panel.pendingData = new FreshContent();
			if (panel.pendingData.parseResponse(panel.getContext(),
					args[0])) {
				panel.startContentFetch();
			} else {
				panel.finishLoad(false, AppStrings.tips[45]);
			}
			break;

		case 0x67:
			if (args == null || args.length == 0) {
				// 失败时跳过该资源，次数有限
				if (--panel.retryCount >= 0) {
					panel.pendingData.resourceUrls.remove(0);
					panel.downloadNextResource();
				} else {
					panel.finishLoad(false, AppStrings.tips[40]);
				}
			} else {
				panel.pendingData.resourceUrls.remove(0);
				panel.downloadNextResource();
			}
			break;

		case 0x68:
			if (args == null || args.length <= 0 || panel.downloadHandler == null) {
				panel.finishLoad(false, AppStrings.tips[40]);
			} else {
				panel.webView.loadUrl("javascript:load_more('" + jsEscape(args[0]) + "')");
			}
			// Cleared on both paths, so a repeated 0x68 with no new handler fails.
			panel.downloadHandler = null;
			break;
		case 0x04:
			if (args == null || args.length == 0) {
				panel.finishLoad(false, AppStrings.tips[40]);
			} else {
				if (args[0].equals("true")) {
					savePath = AppState.sysCachePath + AppStrings.paths[20];
					AppState.core.installCell(savePath);
					if (AppState.prefs != null) {
						AppState.prefs.addCount((short) 0x01b0);
					}
					new ConfigFetchHandler().connect();
				}
				// Resetting here gives every later resource a fresh allowance of five skips.
				panel.retryCount = 5;
				panel.downloadNextResource();
			}
			break;
		}
	}

	private static String jsEscape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
			}
		}
		return sb.toString();
	}
}
