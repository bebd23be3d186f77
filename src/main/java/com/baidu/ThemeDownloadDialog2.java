/*
 * Downloads a theme archive over http or https, or takes one from a local path, then copies it
 * into the theme folder and applies it, optionally after asking the user. The constructor picks
 * the first step: a non-http URL jumps to state 40 through the handler, an existing file raises an
 * alert in state 39, and otherwise the download starts. Callbacks set the shared state field, and
 * run dispatches on it: 40 runs excute, 37 applies and 38 finishes.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.theme.ThemeFileUtil;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.R;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class ThemeDownloadDialog2 extends UpdateDialogBase {
	private String path;
	private String themeUrl;
	private String name;
	private boolean openThemeActivity;
	private boolean confirmApply;
	private int resultCode;
	
	public ThemeDownloadDialog2(Context context, String url, String themeName, boolean openThemeActivity, boolean confirmApply) {
		super(context);
		themeUrl = url;
		this.name = themeName;
		this.openThemeActivity = openThemeActivity;
		this.confirmApply = confirmApply;
		DeviceInfo.initStorageDirs(context);
		// Without external storage nothing can be saved, so the dialog ends before any path is
		// set.
		if (!AppState.hasSDcard) {
			Toast.makeText(context, R.string.sdcard_removed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String scheme = null;
		try {
			// URI.create throws on malformed input; the empty catch leaves scheme null, which is
			// treated as a local path.
			scheme = URI.create(url).getScheme();
		} catch (Exception e) {
		}
		if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))) {
			this.path = decodeUrl(url.substring(url.indexOf('/')));
			state = 40;
			handler.post(this);
			return;
		}
		this.path = AppStrings.fileNames[8] + AppStrings.fileNames[31] + themeName + AppStrings.fileSuffixes[11];
		// An already present file triggers a prompt; state 39 makes the positive button download
		// again.
		if (new File(path).exists()) {
			this.state = 39;
			buildAlert((byte) 40, context
					.getString(R.string.noti_already_downloaded),
					R.string.bt_download, R.string.bt_cancel, 0);
			return;
		}
		downloadTheme();
	}
	
	private void excute() {
		String path = this.path;
		String archiveName = path.substring(path.lastIndexOf('/') + 1);
		String themeName = ThemeFileUtil.readEntryText(path, null);
		String themeDir = AppStrings.fileNames[8] + AppStrings.fileNames[31];
		// The name read from the archive is used only if both derived paths resolve inside the
		// theme folder; otherwise the file name loses its last extension, e.g. "blue.zip" becomes
		// "blue".
		if (themeName != null
				&& isInsideFolder(themeDir, themeDir + themeName + AppStrings.fileSuffixes[11])
				&& isInsideFolder(themeDir, themeDir + themeName + AppStrings.fileSuffixes[6])) {
			archiveName = themeName;
		} else if (archiveName.lastIndexOf('.') >= 0) {
			archiveName = archiveName.substring(0, archiveName.lastIndexOf('.'));
		}
		String dstPath =  AppStrings.fileNames[8] + AppStrings.fileNames[31] + archiveName + AppStrings.fileSuffixes[11];
		String entryPath = AppStrings.fileNames[8] + AppStrings.fileNames[31] + archiveName + AppStrings.fileSuffixes[6];
		String entryName = ThemeFileUtil.readEntryName(path, entryPath);
		if (entryName != null) {
			name = entryName;
		} else if (name == null) {
			name = archiveName;
		}
		
		// Copies only when the source is not already the destination; the flag passed to open is
		// true when the source lies under the theme folder.
		if (!dstPath.equals(path)) {
			byte[] data = SysFileManager.open(path, path.startsWith(AppStrings.fileNames[8] + AppStrings.fileNames[31]));
			SysFileManager.save(dstPath, data);
			path = dstPath;
		}
		
		this.path = path;
		
		dismissProgress(true);
		// State 37 makes the positive button call applyTheme.
		if (confirmApply) {
			message = texts[4] + "\n" + texts[49];
			state = 37;
			buildAlert((byte) 51, message, R.string.bt_apply,
					R.string.bt_cancel, 0);
		}else {
			applyTheme();
		}
		// The shared queue is created and loaded from disk lazily, on first use here.
		if (AppState.sharedQueue == null) {
			AppState.sharedQueue = new NotificationCenter(context
					.getApplicationContext());
			AppState.sharedQueue.loadFromDisk();
		}

		// Matching uses the name read from the archive, which may be null.
		AppState.sharedQueue.removeMatching(
				19, 0, themeName);
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links; the trailing separator stops "/themes2"
	 * from matching "/themes".
	 */
	private static boolean isInsideFolder(String folder, String target) {
		try {
			String base = new File(folder).getCanonicalPath();
			String dest = new File(target).getCanonicalPath();
			return dest.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void finishApply() {
		final Context context = this.context;
		if (this.resultCode != 0) {
		}
		if (name != null) {
			Toast.makeText(context, context.getString(
					R.string.theme_applied, name), 0).show();
		}
		
		if(openThemeActivity) {	
			Intent intent = new Intent(context, ImeThemeActivity.class);
			intent.putExtra("key", 48424);
			intent.putExtra("index", 2);
			context.startActivity(intent);
		} else {
			// When no theme screen opens, bit 2 of ciKuMode and fastMode are set instead.
			AppState.ciKuMode |= 2;
			AppState.fastMode = true;
		}
		finish();
	}

	private void downloadTheme() {
		progressInit = true;
		buildProgress((byte) 51, AppStrings.getText((byte) 21));
		// The result arrives in handleResult with what 10 once the download to path ends.
		linkHandler = new DownloadResReq(this, (byte) 10,
				themeUrl, path, false, true);
		linkHandler.showDeterminate(true);
		linkHandler.connect();
	}

	private void applyTheme() {
		if(AppState.imeService != null) {
			AppState.imeService.hideSoft(true);
		}
		
		buildProgress((byte) 51, AppStrings.getText((byte) 21));
		ThemeFileUtil file = new ThemeFileUtil((byte) 2);
		file.path = path;
		new ThemeApplyTask(this, file, context).start();
	}

	@Override
	protected void handleResult(int what, String[] result) {
		if (what == 10) {
			// A "false" result sets state 3, which run passes to super.run; anything else sets 40
			// so run copies and applies.
			if (result[0].equals("false")) {
				state = 3;
			} else {
				state = 40;
			}
		}
	}
	
	@Override
	protected void onStatus(int type, int value) {
		// Any status records its value and moves to state 38, so the next run calls finishApply.
		this.resultCode = value;
		this.state = 38;
	}
	
	@Override
	protected boolean shouldFinish(int button) {
		if (button == DialogInterface.BUTTON_POSITIVE) {
			// Returning false keeps the dialog open while a download or apply starts.
			if (state == 39) {
				downloadTheme();
				return false;
			} else if (state == 37) {
				applyTheme();
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void run() {
		// Runs posted after the dialog stopped being active do nothing.
		if (!active) {
			return;
		}
		if (state == 37) {
			applyTheme();
		} else if (state == 38) {
			finishApply();
		} else if (state == 40) {
			excute();
		}else {
			super.run();
		}
	}
}
