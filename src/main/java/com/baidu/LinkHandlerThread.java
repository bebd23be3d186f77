/*
 * Downloads a data file in two phases under TaskManager.TYPE_ID, then offers a follow-up dialog.
 * start creates a NetworkTask request with code 89 and hands it to connectWhenOnline. When the
 * result strings start with "T", onStateChange downloads from the returned url, md5 and size into
 * a fixed cache path, then runs DataInstallTask, whose result reaches onTaskResult. On success
 * that callback ORs 4 into preference 168, posts a keyboard reload and, depending on dialogType,
 * an enable or install dialog through HwDialogHandler. The shared fields installTask and
 * cancelTask link the callbacks.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.input.network.ServerRequestHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.R;

import java.io.File;

public class LinkHandlerThread implements DialogInterface.OnClickListener,
		DownloadStateListener, NotificationClickListener, TaskQueue {

	private final Context mContext;
	private NotificationTask installTask;
	private NotificationTask cancelTask;
	private DownloadParams info;
	/**
	 * 1, the default of the one-argument constructor, asks for the enable dialog, and 2 for the
	 * install dialog; other values show none.
	 */
	private final byte dialogType;
	/**
	 * Bound to the main looper, so HwDialogHandler builds dialogs and reloads the keyboard on the
	 * main thread.
	 */
	private android.os.Handler mHandler;

	public LinkHandlerThread(Context context) {
		this(context, (byte) 1);
	}

	public LinkHandlerThread(Context context, byte dialogType) {
		this.mContext = context.getApplicationContext();
		info = new DownloadParams();
		// Fixed cache path: the download writes here, DataInstallTask installs from it, and
		// onTaskResult deletes it.
		info.path = AppState.sysCachePath + AppStrings.sysFiles[24];
		this.dialogType = dialogType;
		mHandler = new HwDialogHandler(this, mContext.getMainLooper());
	}


	/**
	 * Reached through message 3. Setting the keyboard view's window token with
	 * TYPE_APPLICATION_ATTACHED_DIALOG attaches the dialog to that view's window. It replaces
	 * AppState.warningDialog without dismissing an earlier one.
	 */
	final void showInstallDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AppState.imeService.keyboardView.getContext());
		builder.setTitle(R.string.bt_hint);
		builder.setMessage(mContext.getString(R.string.hw_download_success)
				+ mContext.getString(R.string.open_keyhand_pref_msg));
		builder.setPositiveButton(R.string.bt_confirm,
				new HwPrefListener(this));
		builder.setNegativeButton(R.string.bt_cancel, null);
		builder.setCancelable(false);
		AppState.warningDialog = builder.create();
		Window window = AppState.warningDialog.getWindow();
		WindowManager.LayoutParams ll = window.getAttributes();
		ll.token = AppState.imeService.keyboardView.getWindowToken();
		ll.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(ll);
		AppState.warningDialog.show();
	}

	/**
	 * Reached through message 1. Unlike showInstallDialog, it dismisses a showing warningDialog
	 * first, and its confirm goes to HwKeymapListener.
	 */
	final void showEnableDialog() {
		if (AppState.warningDialog != null && AppState.warningDialog.isShowing()) {
			AppState.warningDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(AppState.imeService.keyboardView.getContext());
		builder.setTitle(R.string.bt_hint);
		builder.setMessage(mContext.getString(R.string.hw_download_success)
				+ mContext.getString(R.string.hw_enable));
		builder.setPositiveButton(R.string.bt_confirm,
				new HwKeymapListener(this));
		builder.setNegativeButton(R.string.bt_cancel, null);
		builder.setCancelable(false);
		AppState.warningDialog = builder.create();
		Window window = AppState.warningDialog.getWindow();
		WindowManager.LayoutParams ll = window.getAttributes();
		ll.token = AppState.imeService.keyboardView.getWindowToken();
		ll.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		window.setAttributes(ll);
		AppState.warningDialog.show();
	}

	@Override
	public void onTaskResult(int what, int arg) {
		// Acts only while installTask is set, and installTask is cleared at the end, so later
		// results are ignored.
		if (what == 2 && installTask != null) {// INSTALL_END
			String contentIntent;
			Intent intent;
			if (arg == 1) {// succ
				intent = new Intent();
				// Skipped when prefs are absent. For example a stored 1 becomes 1 | 4 = 5 and is
				// saved.
				if (AppState.prefs != null) {
					int set = AppState.prefs.getShort(168);
					set |= 4;
					AppState.prefs.setShort(168, set);
					AppState.prefs.save(true);
				}
				contentIntent = mContext.getString(R.string.ciku_biword_success);
				// The reload and the dialog are both posted to the main looper in this order, so
				// the reload is handled first.
				sendRestartMessage();
				showDialog();
			} else { // fail
				contentIntent = mContext.getString(R.string.str_network_unavailable)
						+ "," + mContext.getString(R.string.str_click_download);
				// Failure text offers a retry whose click opens the upgrade intent.
				intent = ImeIntentFactory.createUpgradeIntent(mContext);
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
	public void onNotificationClick(NotificationTask task,
			UpdateConfirmDialog display) {
		cancelTask = task;
		display.showConfirm(
				mContext.getString(R.string.hw_bin_tell) + "\n"
						+ mContext.getString(R.string.installer_cancel_downloading),
				this);
	}

	/**
	 * The positive answer cancels the clicked task, switches the keymap to option 0 and sets
	 * preference 1934 to 0, and each step is skipped when its target is null. Any button clears
	 * cancelTask.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (which == android.content.DialogInterface.BUTTON_POSITIVE) {
			if (cancelTask != null) {
				cancelTask.cancel();
			}
			if (AppState.imeService != null) {
				AppState.imeService.switchKeymapByOptionId((byte) 0);
			}
			if (AppState.prefs != null) {
				AppState.prefs.setData(1934, 0);
			}
		}
		cancelTask = null;
	}

	public void onStateChange(BaseDownloadTask task, int state) {
		switch (state) {
		case 3 : {
			BaseDownloadTask wrapped = ((NotificationTask) task).getWrappedTask();
			if (!task.isSuccess()) {
				if (wrapped instanceof NetworkTask) {
					// A failed request with error type 4 shows the no-update text and calls
					// AppState.markHandWritingReady, skipping the retry setup below.
					if (task.getErrorType() == 4) {
						((NotificationTask) task).setMessage(mContext
								.getString(R.string.ciku_biword_noupdate));
						AppState.markHandWritingReady();
						break;
					}
				}
				((NotificationTask)task).setMessage(mContext
						.getString(R.string.str_network_unavailable)
						+ "," + mContext.getString(R.string.str_click_download));
				((NotificationTask) task).setPendingIntent(
						ImeIntentFactory.createUpgradeIntent(mContext),
						PendingTarget.ACTIVITY);
				if (task.getErrorType() == 2) {
					TaskManager.schedule(mContext, task);
					DrawerCache.markNetworkError();
				}
				break;
			}
			else if (wrapped instanceof NetworkTask) {
					// 记录返回情况,可通知用户
					String[] result = ((NetworkTask) wrapped)
							.getResultStrings();
					// The request's notification is set to ignore further state changes, and the
					// download is attached to it under the same TYPE_ID.
					if (result[0].equals("T")) {
						((NotificationTask) task).setIgnoreStateChange(true);
						info.url = result[1];
						info.md5 = result[2];
						info.size = Integer.valueOf(result[3]);
						NotificationTask downloadTask = new NotificationTask(
								new NetDownloadTask().configure(info));
						downloadTask.setListener(this);
						downloadTask.setClickListener(this);
						downloadTask.attach(mContext, TaskManager.TYPE_ID,
								((NotificationTask) task).getNotification(),
								mContext.getString(R.string.hw_downloading));
						downloadTask.launch(TaskManager.TYPE_ID);
					} else {

						((NotificationTask) task).setMessage(mContext
										.getString(R.string.ciku_biword_noupdate));
					}
				
			}
			// Second phase. Kept in installTask so onTaskResult can finish this notification.
			if (wrapped instanceof NetDownloadTask) {
				installTask = (NotificationTask) task;
				((NotificationTask) task).setIgnoreStateChange(true);
				// Installs info.path with code 9, passing this object as the TaskQueue that
				// receives the result.
				new DataInstallTask(
						this,
						2,
						9,
						info.path,
						mContext).run();
			}
		}
		}
	}


    /**
     * Posts message 2, the keyboard reload, when KeyMapper.getInactiveKey() returns 2, or
     * otherwise when PrefConfig.hardInputMode is not 2. For example, key 1 with mode 2 posts
     * nothing.
     */
    public void sendRestartMessage() {
        byte activekey = KeyMapper.getInactiveKey();
        if ((activekey >= 0) && (activekey == 2)) {
            mHandler.sendEmptyMessage(2);
        } else if (PrefConfig.hardInputMode != 2) {
            mHandler.sendEmptyMessage(2);
        }
    }

	/**
	 * Acts only while the keyboard view exists and is shown. Type 1 posts message 1 when the key
	 * is non-negative, not 2, and hardInputMode is 2. For a shown keyboard and a non-negative key,
	 * exactly one of this dialog and sendRestartMessage's reload is posted. Type 2 posts message
	 * 3.
	 */
	public void showDialog() {
		switch (dialogType) {
		case 1:
			if (AppState.imeService != null && (AppState.imeService.keyboardView != null)
					&& AppState.imeService.keyboardView.isShown()) {
				byte activekey = KeyMapper.getInactiveKey();
				if (activekey >= 0) {
					if (activekey != 2) {
						if (PrefConfig.hardInputMode == 2) {
							mHandler.sendEmptyMessage(1);
						}
					}
				}
			}
			break;
		case 2:
			if (AppState.imeService != null && (AppState.imeService.keyboardView != null)
					&& AppState.imeService.keyboardView.isShown()) {
				mHandler.sendEmptyMessage(3);
			}
			break;
		}
	}

	public void start() {
		// Skipped while TaskManager.hasTask(TYPE_ID) is true. The request is started through
		// connectWhenOnline with 1 and 3 rather than launch.
		if (!TaskManager.hasTask(TaskManager.TYPE_ID)) {
			NetworkTask task = new NetworkTask();
			ServerRequestHandler hanlder = new ServerRequestHandler(task,
					(byte) 89, 0, 0);
			task.setLinkHandler(hanlder);
			NotificationTask notification = new NotificationTask(task);
			notification.setListener(this);
			notification.setClickListener(this);
			notification.attach(mContext, TaskManager.TYPE_ID, null,
					mContext.getString(R.string.hw_downloading));
			notification.connectWhenOnline(TaskManager.TYPE_ID, 1,
                        3, mContext);
		}
	}

}
