package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

import java.io.File;

/**
 * Downloads one image to AppStrings.paths[92] plus the URL's last path segment, and on success
 * gives the notification a tap action that opens the image in a viewer.
 */
public class ImageDownloader implements DialogInterface.OnClickListener,
		DownloadStateListener, NotificationClickListener {

	private String filePath;

	private int requestId;

	Context mContext;
	private NotificationTask runner;

	private String mName;

	public ImageDownloader(Context context, String dataUrl, int expId) {
		mContext = context.getApplicationContext();
		// The id depends on expId, so start() for an expId that is still running does nothing.
		requestId = TaskManager.makeTaskId((byte) 1, (short) expId);

		filePath = dataUrl;

	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started outside any activity
	 * context.
	 */
	private Intent buildViewIntent(String fileName) {
		File file = new File(fileName);
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		viewIntent.setDataAndType(Uri.fromFile(file), "image/*");

		return viewIntent;
	}

	private String getFileName(String filePath) {
		int st = filePath.lastIndexOf("/");
		return filePath.substring(st + 1);
	}

	@Override
	public void onNotificationClick(NotificationTask runner,
			UpdateConfirmDialog tipDialog) {
		this.runner = runner;
		tipDialog.showConfirm(this.mName + "\n"
				+ mContext.getString(R.string.installer_cancel_downloading),
				this);
	}

	public void onClick(DialogInterface dialog, int whichDialog) {

		if (whichDialog == DialogInterface.BUTTON_POSITIVE) {
			if (runner != null)
				runner.cancel();
		}
		runner = null;
	}

	@Override
	public void onStateChange(BaseDownloadTask downloader, int state) {

		if (state == BaseDownloadTask.COMPLETED) {
			// Only network errors are rescheduled; other failures end here.
			if (!downloader.isSuccess()) {
				if (downloader.getErrorType() == BaseDownloadTask.NETWORK_ERROR) {
					TaskManager.schedule(mContext, downloader);
				}
				return;
			}

			BaseDownloadTask downloadTask = ((NotificationTask) downloader)
					.getWrappedTask();

			if (downloadTask instanceof NetDownloadTask) {

				// Marks the runner to ignore later state changes, then replaces its notification
				// with a completed one that opens the saved file.
				Intent intent = buildViewIntent(((NetDownloadTask) downloadTask)
						.getInfo().path);
				String tip = mContext.getResources().getString(
						R.string.view_pic);
				((NotificationTask) downloader)
						.setIgnoreStateChange(true);

				((NotificationTask) downloader).updateNotification(
						BaseDownloadTask.COMPLETED, tip, intent,
						PendingTarget.ACTIVITY);
			}
		}
	}

	public void start() {
		if (!TaskManager.hasTask(requestId)) {
			// mName is set only here; the notification title and the cancel prompt use it.
			mName = getFileName(filePath);
			DownloadParams paramsInfo = new DownloadParams(filePath,
					AppStrings.paths[92] + mName);

			BaseDownloadTask task = new NetDownloadTask().configure(paramsInfo);

			NotificationTask runner = new ImageDownloadRunner(this, task);
			runner.setListener(this);

			runner.attach(mContext, requestId, null,
					mContext.getString(R.string.download) + mName);
			runner.setClickListener(this);
			runner.launch(requestId);

		}
	}
}
