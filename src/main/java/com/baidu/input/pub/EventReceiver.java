/*
 * Dispatches broadcasts by action: insert results from com.baidu.input.mm, emoji file rechecks,
 * package add, change and remove updates to home packages and plugins, and a core save for any
 * other action. The no-argument constructor leaves imeService null, which skips the branches that
 * use it; handleInsertResult uses the shared AppState.imeService instead.
 */
package com.baidu.input.pub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.EncryptedLogDialog;
import com.baidu.InsertMode;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;

import java.util.List;

public final class EventReceiver extends BroadcastReceiver {
	private ImeService_EPD imeService;

	public EventReceiver() {
	}

	public EventReceiver(ImeService_EPD ime) {
		this.imeService = ime;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if (intent.getAction().equals("com.baidu.input.mm")) {
				handleInsertResult(intent);
			} else if (intent.getAction().equals(
					"com.baidu.input.diyemoji")) {
				if (AppState.emojiManager != null) {
					AppState.emojiManager.checkEmojiFiles();
				}
			} else if (intent.getAction().equals(
					"android.intent.action.PACKAGE_ADDED")
					|| intent.getAction().equals(
							"android.intent.action.PACKAGE_CHANGED")) {
				// Only PACKAGE_ADDED refreshes the home package list; both ADDED and CHANGED go on
				// to refresh the plugin.
				if (intent.getAction().equals(
						"android.intent.action.PACKAGE_ADDED") && imeService != null) {
					imeService.updateHomePackages();
				}
				boolean added = false;
				// The package name is the scheme-specific part of the package: URI carried in the
				// intent data.
				String packageName = intent.getData().getSchemeSpecificPart();
				EncryptedLogDialog.appendEncryptedLog(packageName);

				PluginManager manager = PluginManager.getInstance();
				if (manager != null) {
					added = intent.getAction().equals(
							"android.intent.action.PACKAGE_ADDED");
					manager.refreshPlugin(packageName, added);
				}
			} else if (PluginManager.getInstance() != null
					&& intent.getAction().equals(
							"android.intent.action.PACKAGE_REMOVED")) {
				String packageName = intent.getData().getSchemeSpecificPart();

				PluginManager manager = PluginManager.getInstance();
				manager.preloadPlugin(packageName);
			} else {
				// Any action not matched above ends here and saves to the core, including
				// PACKAGE_REMOVED when no PluginManager instance exists.
				if (imeService != null) {
					imeService.save2Core(true);
				}
			}
		}
	}

	private final void handleInsertResult(Intent data) {
		byte resultCode = data.getExtras().getByte("result",
				(byte) 0);
		// A missing or false fromSearch extra means the content is treated as clipboard content.
		boolean isClipboard = !data.getExtras().getBoolean("fromSearch", false);
		// Result 0 completes the pending insert, and 1 inserts URLs. Result 1 is the only case
		// that can show the error toast, when no URLs are extracted. Result 2 inserts picture
		// paths with its own error text, and any other code is ignored.
		boolean isError = true;
		switch (resultCode) {
		case 0:
			AppState.imeService.sessionTracker.completeInsert();
			isError = false;
			break;

		case 1:
			List<String> urls = AppState.imeService.sessionTracker.extractUrl(data);
			if (urls != null) {
				isError = false;
				AppState.imeService.sessionTracker.setContent(urls, data, isClipboard,
						InsertMode.INSERT_URL);
			}
			break;
		case 2:
			List<String> filePaths = AppState.imeService.sessionTracker.extractPicPath(data);
			if (filePaths != null) {
				AppState.imeService.sessionTracker.setContentWithToast(filePaths, data, true,
						InsertMode.INSERT_WECHAT_PIC_PATH,
						AppState.imeService.getString(R.string.insert_pic_error));
			}
			isError = false;
			break;
		default:
			isError = false;
			break;
		}
		if (isError) {
			Toast.makeText(AppState.imeService, R.string.insert_url_generate_error,
					Toast.LENGTH_SHORT).show();
		}
	}
}
