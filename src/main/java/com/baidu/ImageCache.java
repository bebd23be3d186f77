/*
 * Abstract base holding a context and a download listener, declaring hooks to build a plugin URL
 * and to receive notify and message strings.
 */
package com.baidu;

import android.content.Context;

public abstract class ImageCache {
	protected Context mContext;
	protected DownloadListener3 manager;
	public abstract String buildPluginUrl(
		final String s, final String s2, final String s3,
		final boolean b, final String s4, final String s5, final long n);
	public abstract void setManager(final DownloadListener3 dl);
	public abstract void onNotify(final String p0);
	public abstract void onMessage(final String p0);
	/**
	 * Looks up the task by id in the DownloadTaskManager singleton, obtained with a null context.
	 */
	public DownloadInfo findResource(final String taskId) {
		return DownloadTaskManager.getInstance(null).getTaskInfo(taskId);
	}
}
