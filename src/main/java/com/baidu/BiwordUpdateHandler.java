/*
 * Downloads an APK under notification id 153 and opens the package installer on it once the
 * download succeeds. On failure the notification instead points to ImeSubConfigActivity.
 * onTaskResult, given what 2 and arg 1, writes a set of switch-guide preferences parsed from
 * string resources, then updates the notification and installs the same APK. start must run before
 * the callbacks, which compare against or read downloadTask.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.baidu.input.switchguide.GuideUtils;
import com.baidu.input_epd.ImeSubConfigActivity;
import com.baidu.input_epd.R;

import java.io.File;

public class BiwordUpdateHandler implements DialogInterface.OnClickListener,
		DownloadStateListener, NotificationClickListener, TaskQueue {

	private Context mContext;
	private DownloadParams info;
	private NotificationTask downloadTask;
	private NotificationTask cancelTask;

	public BiwordUpdateHandler(DownloadParams params, Context context) {
		info = params;
		mContext = context.getApplicationContext();
	}

	/**
	 * Opens the file with ACTION_VIEW and the APK MIME type. FLAG_ACTIVITY_NEW_TASK is required
	 * because mContext is the application context.
	 */
	private void installApk(String path) {
		File file = new File(path);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		mContext.startActivity(intent);
	}

	@Override
	public void onTaskResult(int what, int arg) {
		// Values come from string resources. The booleans go through Boolean.parseBoolean, which
		// gives false for anything but "true" in any case. period and rperiod go through
		// Long.parseLong, which throws on non-numeric text.
		if (what == 2) {// INSTALL_END
			if (arg == 1) {
				final SharedPreferences.Editor edit = GuideUtils.getPrefs(mContext)
						.edit();
				String temp_title1 = mContext.getApplicationContext().getString(
						R.string.title1);
				edit.putString("title1", temp_title1);
				String temp_msg1 = mContext.getApplicationContext().getString(
						R.string.text1);
				edit.putString("text1", temp_msg1);
				String temp_title2 = mContext.getApplicationContext().getString(
						R.string.title2);
				edit.putString("title2", temp_title2);
				String temp_msg2 = mContext.getApplicationContext().getString(
						R.string.text2);
				edit.putString("text2", temp_msg2);
				String temp_switching = mContext.getApplicationContext().getString(
						R.string.switching);
				edit.putBoolean("switching", Boolean
						.parseBoolean(temp_switching));
				String temp_dload = mContext.getApplicationContext().getString(
						R.string.dload);
				edit
						.putBoolean("dload", Boolean
								.parseBoolean(temp_dload));
				String temp_period = mContext.getApplicationContext().getString(
						R.string.period);
				edit.putLong("period", Long.parseLong(temp_period));
				String temp_rperiod = mContext.getApplicationContext().getString(
						R.string.rperiod);
				edit.putLong("rperiod", Long.parseLong(temp_rperiod));
				String temp_is_now = mContext.getApplicationContext().getString(
						R.string.is_now);
				edit
						.putBoolean("is_now", Boolean
								.parseBoolean(temp_is_now));
				edit.putBoolean("switchguide", Boolean
						.parseBoolean(mContext.getString(R.string.switchguide)));
				// commit writes synchronously, and nothing is written if a parse above threw.
				edit.commit();
			}
			// Runs for any arg: the notification gets state 3 with an empty message and an empty
			// intent, then the APK is installed.
			downloadTask.updateNotification(3, "", new Intent(),
					PendingTarget.ACTIVITY);
			installApk(((NetDownloadTask) downloadTask.getWrappedTask())
					.getInfo().path);
		}
	}

	@Override
	public void onNotificationClick(NotificationTask task,
			UpdateConfirmDialog dialog) {
		// Stored for every click, but a dialog opens only for downloadTask's notification.
		cancelTask = task;
		if (task == downloadTask) {
			dialog.showConfirm(mContext.getString(R.string.installer_cancel_downloading), this);
		}
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			cancelTask.cancel();
		}
	}

	public void onStateChange(BaseDownloadTask task, int state) {
		if (state == 3) {
			if (task == downloadTask) {
				if (task.isSuccess()) {
					installApk(((NetDownloadTask) downloadTask.getWrappedTask()).getInfo().path);
				} else {
					// Failure intent opens ImeSubConfigActivity with settype 6 and the app name as
					// title; error type 2 also passes the task to TaskManager.schedule.
					Intent intent = new Intent();
					intent.setClass(mContext, ImeSubConfigActivity.class);
					intent.putExtra("settype", (byte) 6);
					intent.putExtra("title", mContext
							.getString(R.string.app_name));
					((NotificationTask) task).setPendingIntent(intent,
							PendingTarget.ACTIVITY);
					if (task.getErrorType() == 2) {
						TaskManager.schedule(mContext, task);
					}
				}
			}
		}
	}

	public void start() {
		BaseDownloadTask task = TaskManager.getTask(153);
		// A NetDownloadTask already under id 153 is reused; any other task there is cancelled.
		if (task != null && !(task instanceof NetDownloadTask)) {
			task.cancel();
			task = null;
		}
		downloadTask = new NotificationTask(task == null ? new NetDownloadTask()
				.configure(info) : task);
		downloadTask.setListener(this);
		// The title is the download label followed by the app name.
		downloadTask.attach(mContext, 153, null, mContext
				.getString(R.string.download)
				+ mContext.getString(R.string.app_name));
		downloadTask.setClickListener(this);
		downloadTask.launch(153);
	}

}
