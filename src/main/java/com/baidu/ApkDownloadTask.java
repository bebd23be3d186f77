/*
 * Downloads an APK under notification id 119 and opens the package installer on the file once the
 * download succeeds. startDownload wraps a NetDownloadTask in a NotificationTask and hands it an
 * AppDownloadStateListener and an AppDownloadConfirmListener, both holding this object. Those
 * listeners read downloadTask, cancelTask, mContext and type from here, so startDownload has to
 * run before any of their callbacks can act.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.input_epd.R;

import java.io.File;

public class ApkDownloadTask {
	private DownloadParams info;
	Context mContext;
	/**
	 * Only values 0 to 3 lead to installation in AppDownloadStateListener; the default -1 never
	 * does.
	 */
	byte type = -1;
	NotificationTask downloadTask;
	NotificationTask cancelTask;

	public ApkDownloadTask(Context context, DownloadParams params, byte tp) {
		info = params;
		type = tp;
		// With a null context mContext stays null, so a non-null context is needed before
		// startDownload or installApk, which both use mContext.
		if (context != null)
			mContext = context.getApplicationContext();
	}

	final void installApk(String path) {
		File file = new File(path);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		mContext.startActivity(intent);
	}

	public void startDownload() {
		BaseDownloadTask task = TaskManager.getTask(119);
		// An existing id-119 task of another kind is cancelled. A NetDownloadTask is reused, so a
		// running download carries on.
		if (task != null && !(task instanceof NetDownloadTask)) {
			task.cancel();
			task = null;
		}
		downloadTask = new NotificationTask(task == null ? new NetDownloadTask()
				.configure(info) : task);
		downloadTask.setListener((DownloadStateListener) new AppDownloadStateListener(
				this));
		// A missing cacheKey falls back to the app name, and the key is then appended to the
		// download label to form the notification title.
		if (info.cacheKey == null)
			info.cacheKey = mContext.getString(R.string.app_name);
		downloadTask.attach(mContext, 119, null, mContext
				.getString(R.string.download)
				+ info.cacheKey);
		downloadTask.setClickListener((NotificationClickListener) new AppDownloadConfirmListener(
				this));
		downloadTask.launch(119);
	}
}
