/*
 * Fetches a data file in two phases under notification id 68. start sends a NetworkTask request
 * with code 67, the core's gram version and mode. When its result strings begin with "T",
 * onStateChange builds a NetDownloadTask from the returned url, md5 and size. When that download
 * completes, DataInstallTask runs and its result arrives in onTaskResult. One object handles state
 * changes, clicks, the cancel dialog and install results, sharing info, installTask and cancelTask
 * between them.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.baidu.input.network.ServerRequestHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.R;

import java.io.File;

public class BiwordDownloader implements DialogInterface.OnClickListener,
		DownloadStateListener, NotificationClickListener, TaskQueue {

	private Context mContext;
	private NotificationTask installTask;
	private NotificationTask cancelTask;
	private DownloadParams info;
	/**
	 * Passed to the server request and to ImeIntentFactory.createUpdateIntent for the retry
	 * intent.
	 */
	private int mode;

	public BiwordDownloader(Context context, int localMode) {
		mContext = context.getApplicationContext();
		mode = localMode;
		info = new DownloadParams();
		// Fixed cache path: the download writes here and onTaskResult deletes it.
		info.path = AppState.sysCachePath + AppStrings.fileNames[13];
	}

	@Override
	public void onTaskResult(int what, int arg) {
		// Acts only while onStateChange has set installTask, and clears it afterwards, so a second
		// result is ignored.
		if (what == 2 && installTask != null) {// INSTALL_END
			String contentIntent;
			Intent intent;
			// Arg 1 clears matching shared-queue entries and shows the success text with an empty
			// intent. Any other arg shows a retry text whose click leads to the update intent.
			if (arg == 1) {// succ
				if (AppState.sharedQueue == null) {
					AppState.sharedQueue = new NotificationCenter(mContext);
					AppState.sharedQueue.loadFromDisk();
				}
				AppState.sharedQueue.removeMatching(11, 0, null);
				contentIntent = mContext.getString(R.string.ciku_biword_success);
				intent = new Intent();
			} else { // fail
				contentIntent = mContext.getString(R.string.str_network_unavailable)
						+ "," + mContext.getString(R.string.str_click_download);
				intent = ImeIntentFactory.createUpdateIntent(mContext, mode, -1,
						true);
			}
			installTask.updateNotification(3, contentIntent, intent,
					PendingTarget.ACTIVITY);
			installTask = null;
			// The downloaded file is deleted on either outcome.
			File file = new File(info.path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	@Override
	public void onNotificationClick(NotificationTask task, UpdateConfirmDialog display) {
		cancelTask = task;
		display.showConfirm(mContext.getString(R.string.ciku_biword_tell) + "\n"
				+ mContext.getString(R.string.installer_cancel_downloading), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancelTask is cleared after any button, so a later press without a new click cancels
		// nothing.
		if (which == DialogInterface.BUTTON_POSITIVE && cancelTask != null) {
			cancelTask.cancel();
		}
		cancelTask = null;
	}

	public void onStateChange(BaseDownloadTask task, int state) {
		if (state == 3) {
			if (task.isSuccess()) {
				BaseDownloadTask wrapped = ((NotificationTask) task).getWrappedTask();
				if (wrapped instanceof NetworkTask) {
					// 记录返回情况,可通知用户
					String[] result = ((NetworkTask) wrapped).getResultStrings();
					// Result layout used here: [0] flag, [1] url, [2] md5, [3] size. For example
					// {"T", url, md5, "1024"} sets size 1024, and Integer.valueOf throws on
					// non-numeric size text.
					if (result[0].equals("T")) {
						info.url = result[1];
						info.md5 = result[2];
						info.size = Integer.valueOf(result[3]);
						NotificationTask downloadTask = new NotificationTask(
								new NetDownloadTask().configure(info));
						downloadTask.setListener(this);
						downloadTask.setClickListener(this);
						// The download is attached to the request's notification under the same id
						// 68.
						downloadTask.attach(mContext, 68,
								((NotificationTask) task).getNotification(),
								mContext.getString(R.string.download)
										+ mContext.getString(R.string.ciku_biword));
						downloadTask.launch(68);
					} else {
						// Any flag but "T": the gram version is read under a lock on
						// AppState.core. A version above 0 gives the exists message, and 0 or less
						// gives the no-update message.
						int ver = 0;
						synchronized (AppState.core) {
							ver = AppState.core.PlGetGramVersion();
						}
						((NotificationTask)task).setMessage(mContext
								.getString(ver > 0 ? R.string.ciku_biword_exist
										: R.string.ciku_biword_noupdate));
					}
				}
				// The second phase wraps a NetDownloadTask. Kept in installTask so onInstallResult
				// can update this notification.
				if (wrapped instanceof NetDownloadTask) {
					installTask = (NotificationTask) task;
					((NotificationTask) task).setIgnoreStateChange(true);
					new DataInstallTask(this, 2,
							8, info.path,
							mContext).run();
				}
			} else {
				((NotificationTask) task).setMessage(mContext
						.getString(R.string.str_network_unavailable)
						+ "," + mContext.getString(R.string.str_click_download));
				((NotificationTask) task).setPendingIntent(
						ImeIntentFactory.createUpdateIntent(mContext, mode, -1, true),
						PendingTarget.ACTIVITY);
				if (task.getErrorType() == 2) {
					TaskManager.schedule(mContext, task);
				}
			}
		}
	}

	public void start() {
		// Does nothing when TaskManager.hasTask(68) is true, so a second call does not start a
		// parallel request.
		if (!TaskManager.hasTask(68)) {
			int ver = 0;
			synchronized (AppState.core) {
				ver = AppState.core.PlGetGramVersion();
			}
			NetworkTask task = new NetworkTask();
			ServerRequestHandler hanlder = new ServerRequestHandler(task,
					(byte) 67, ver, mode);
			task.setLinkHandler(hanlder);
			NotificationTask notification = new NotificationTask(task);
			notification.setListener(this);
			notification.setClickListener(this);
			notification.attach(mContext, 68, null, mContext
					.getString(R.string.download)
					+ mContext.getString(R.string.ciku_biword));
			notification.launch(68);
		}
	}
}
