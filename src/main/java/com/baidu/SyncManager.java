package com.baidu;

import android.content.Context;

/**
 * The download engine behind CacheManager: starts, pauses and resumes tasks of type "normal" on
 * DownloadTaskManager.
 */
class SyncManager extends ImageCache {

	SyncManager(Context context) {
		mContext = context;
	}

	/**
	 * Adds a download of url into dir as fileName; referer goes out as the Referer header, a
	 * quiet task is left out of the refreshed lists. Returns the task key, or null when the task
	 * cannot be added.
	 */
	@Override
	public String buildPluginUrl(String url, String referer, String mimeType, boolean quiet,
			String fileName, String dir, long size) {
		DownloadInfo info = new DownloadInfo(url, fileName, dir, 0, size, 0, mimeType, 3, "normal");
		info.quiet = quiet ? 1 : 0;
		// Without a referer, extra keeps whatever the DownloadInfo constructor gave it.
		if (referer != null) {
			info.extra = referer;
		}
		// The task is typed "normal", so its events reach the listener setManager registers for
		// that type.
		return DownloadTaskManager.getInstance(mContext).addTask(info);
	}

	@Override
	public void setManager(DownloadListener3 dl) {
		manager = dl;
		// Registers dl for "normal" tasks only, the type buildPluginUrl gives its tasks.
		DownloadTaskManager.getInstance(mContext).setListener("normal", dl);
	}

	/** Pauses the task by the user's hand, so it is not resumed automatically. */
	@Override
	public void onNotify(String key) {
		DownloadTaskManager.getInstance(mContext).pauseTask(key, true);
	}

	@Override
	public void onMessage(String key) {
		// The counterpart of onNotify: it resumes a task the user paused.
		DownloadTaskManager.getInstance(mContext).resumeTask(key, true);
	}
}
