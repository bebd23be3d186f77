package com.baidu;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;
import com.baidu.plugin.PluginInfo;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppStrings;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloads one plugin's package (a zip of the plugin's apk and its description files), installs
 * it through PluginManager and reports progress and the outcome to every attached PluginDownloadListener.
 * Summary and rank describe the plugin in the store; the download does not need them.
 */
public class PluginDownloadTask implements INetListener {
	private final String packageName;
	private final String downloadUrl;
	private final String displayName;
	private final int versionCode;
	private final ArrayList listeners = new ArrayList();
	private DownloadResReq request;
	private String path;
	private int progress;
	private boolean cancelled;

	public PluginDownloadTask(String packageName, String iconUrl, int size, String summary, int rank,
			PluginDownloadListener listener, String downloadUrl, boolean ranked, int versionCode,
			String displayName) {
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;
		this.versionCode = versionCode;
		this.displayName = displayName;
		addListener(listener);
	}

	public synchronized void addListener(PluginDownloadListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Every listener may hold the download back (onDownloadPrepare returns false, for instance to
	 * ask the user first); then the task is dropped. Otherwise the package is fetched anew.
	 */
	public void start() {
		Object[] all;
		synchronized (this) {
			all = listeners.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			if (!((PluginDownloadListener) all[i]).onDownloadPrepare(downloadUrl, displayName, versionCode)) {
				PluginDownloadManager.getInstance().discardTask(packageName);
				return;
			}
		}
		File dir = new File(AppStrings.paths[103] + "apks/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		path = dir.getPath() + File.separator + packageName + ".apk";
		new File(path).delete();
		progress = 0;
		request = new DownloadResReq(this, (byte) 0, downloadUrl, path, false, false);
		request.showDeterminate(true);
		request.connect();
	}

	public synchronized void removeListener(PluginDownloadListener listener) {
		listeners.remove(listener);
	}

	public int getProgress() {
		return progress;
	}

	/** Stops the transfer and removes the partial package; listeners hear nothing more. */
	public void cancel() {
		synchronized (this) {
			cancelled = true;
		}
		if (request != null) {
			request.cancelRunnable(true);
		}
		if (path != null) {
			new File(path).delete();
		}
	}

	public synchronized void release() {
		listeners.clear();
	}

	private void report(PluginDownloadResult result, boolean installAsApp) {
		Object[] all;
		synchronized (this) {
			if (cancelled) {
				return;
			}
			all = listeners.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			((PluginDownloadListener) all[i]).onProcessChanged(result, progress, packageName, versionCode,
					installAsApp);
		}
	}

	/**
	 * A single value is the progress in percent, held below 100 until the package is installed;
	 * "true" with the path ends the download; anything else is a failed download.
	 */
	@Override
	public void toUI(int netCode, String[] result) {
		if (result != null && result.length == 1) {
			try {
				progress = Math.min(99, Integer.parseInt(result[0]));
			} catch (NumberFormatException e) {
				return;
			}
			report(PluginDownloadResult.NO_ERROR, false);
			return;
		}
		PluginDownloadManager.getInstance().discardTask(packageName);
		if (result == null || !"true".equals(result[0])) {
			report(PluginDownloadResult.DOWNLOAD_ERROR, false);
			return;
		}
		PluginManager manager = PluginManager.getInstance();
		PluginInfo info = manager == null ? null : manager.loadPluginFromFile(path);
		if (info == null) {
			report(PluginDownloadResult.INSTALL_ERROR, false);
			return;
		}
		progress = 100;
		// A plugin that is an application of its own is installed by the system installer.
		report(PluginDownloadResult.NO_ERROR, info.realApk);
	}
}
