/*
 * Runs the plugin download flow: showDownloadPrompt either launches an already installed
 * associated app or offers to install it, and downloadFile then launches the app when the download
 * file already exists, starts at once on WiFi, or asks for confirmation on other networks.
 * startDownload registers this object with BdDownloadHelper and broadcasts an intent carrying the
 * url. Status events arrive in onStatusEvent, which stores the task key and progress in static
 * fields and posts a StatusRunnable to the frame controller's handler, where updateNotification
 * redraws the progress notification. The static key and progress are shared by every instance and
 * read by BdNotificationClickReciever, and the constructor resets both.
 */
package com.baidu.browser.explorer.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.android.appswitchsdk.utils.BdDownloadHelper;
import com.baidu.android.appswitchsdk.utils.BdDownloadHelper.DownloadStatus;
import com.baidu.android.appswitchsdk.utils.BdDownloadHelper.Listener;
import com.baidu.android.appswitchsdk.utils.BdResConstants;
import com.baidu.DownloadInfo;
import com.baidu.TaskStatus;
import com.baidu.DownloadUtils;
import com.baidu.browser.download.DownloadManager;
import com.baidu.browser.explorer.frame.BdFrameController;
import com.baidu.browser.explorer.frame.widget.BdPopDialog;
import com.baidu.browser.explorer.frame.widget.BdTextButton;

import java.io.File;

/**
 * 下载子组件，完成下载业务功能的单独封装
 *
 */
public class DownloadController implements Listener {
	/**
	 * Set through setFrameCallback; supplies the handler that status updates are posted to and
	 * receives the openExternal calls. While null, status events only update the static fields.
	 */
	private BdFrameController frameCallback;
	private Context mContext;
	// 文件下载进度
	private static int mProgress = 0;

	/**
	 * Makes the ONSTART openExternal call happen once per startDownload; it is reset there and set
	 * on the first ONSTART.
	 */
	private boolean started = false;

	/**
	 * Stays null when the controller is built with a null context, which makes updateNotification
	 * and hideNotification do nothing.
	 */
	private NotificationManager notificationManager;
	/**
	 * 当前任务Key
	 */
	private static String currentKey;

	/**
	 * Kept through setDownloadType and getDownloadType; starts as UNKNOW.
	 */
	private DownloadSource downloadType = DownloadSource.UNKNOW;

	public DownloadController(Context context) {
		this.mContext = context;
		if (null != this.mContext) {
			notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// Resetting the shared static state here means a new controller forgets the key and
		// progress of any earlier instance's task.
		setKey("");
		setProgress(0);
	}

	/**
	 * 非WiFi网络下的下载确认对话框
	 * 
	 */
	private void showRetryDialog(final String url) {
		// Dialog Show
		if (mContext != null) {
			// Shown from downloadFile on a non-WiFi connection; with a null context nothing is
			// shown and nothing starts.
			BdPopDialog dialog = new BdPopDialog(mContext);
			String title = mContext.getString(mContext.getResources()
					.getIdentifier("explorer_toast_tip_title", "string",
							mContext.getPackageName()));
			dialog.setTitle(title);
			String content = mContext.getString(mContext.getResources()
					.getIdentifier("explorer_toast_tip_content", "string",
							mContext.getPackageName()));
			dialog.setMessage(content);
			BdTextButton yes_btn = dialog.getOkButton();
			BdTextButton no_btn = dialog.getCancelButton();
			if (yes_btn != null) {
				yes_btn.setText(mContext.getResources().getString(
						mContext.getResources().getIdentifier("explorer_ok",
								"string", mContext.getPackageName())));
				// Confirming starts the download without checking the network again.
				yes_btn.setOnClickListener(new RetryClickListener(this, dialog, url));
			}
			if (no_btn != null) {
				no_btn.setText(mContext.getResources().getString(
						mContext.getResources().getIdentifier(
								"explorer_cancel", "string",
								mContext.getPackageName())));
				no_btn.setOnClickListener(new DismissClickListener(this, dialog));
			}
			dialog.show();
		}
	}

	/**
	 * 更新通知栏
	 * 
	 * @param progress
	 *            进度
	 * @param status
	 *            下载状态
	 * @param fileName
	 *            文件名称
	 */
	void updateNotification(int progress, DownloadStatus status, String fileName) {
		// Runs on the frame handler's thread through StatusRunnable. Every branch except ONSUCCESS
		// and ONCANCEL falls through to post the custom progress layout at the end, and a status
		// not listed here keeps an empty title.
		if (null == mContext || null == notificationManager)
			return;

		// For example, progress 42 gives the label "42%".
		String progressString = progress + "%";
		int mIcon = android.R.drawable.stat_sys_download;
		String title = "";

		// 通知栏icon
		int mIconId = mContext.getResources().getIdentifier("appIcon", "id",
				mContext.getPackageName());
		// 标题
		int mTitleId = mContext.getResources().getIdentifier("title", "id",
				mContext.getPackageName());
		// Progress View ID;
		int mProgressBarId = mContext.getResources().getIdentifier(
				"progress_bar", "id", mContext.getPackageName());
		// Progress Text View ID;
		int mProgressTextId = mContext.getResources().getIdentifier(
				"progress_text", "id", mContext.getPackageName());
		Notification notification = new Notification();
		Intent intent = new Intent();
		intent.setAction("com.baidu.browser.explorer.download");
		// The action matches the one BdNotificationClickReciever checks, so a tap goes to that
		// receiver; FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request
		// code, so only the newest one is live.
		notification.contentIntent = PendingIntent.getBroadcast(mContext,
				-16776960, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				mContext.getResources().getIdentifier(
						"explorer_download_progress_bar", "layout",
						mContext.getPackageName()));

		// 根据不同状态设置
		if (DownloadStatus.ONRECEIVE == status) {
			// Receiving only changes the title; the progress bar and text keep the visibility the
			// layout gives them.
			title = mContext.getString(mContext.getResources().getIdentifier(
					"explorer_downlaoding", "string",
					mContext.getPackageName()));
			contentView.setTextViewText(mTitleId, title);

		} else if (DownloadStatus.ONSTART == status) {
			title = mContext.getString(mContext.getResources().getIdentifier(
					"explorer_downlaod_start", "string",
					mContext.getPackageName()));
			// openExternal gets the start title only on the first ONSTART after startDownload;
			// later ONSTART events only refresh the notification.
			if (frameCallback != null && !started) {
                frameCallback.openExternal(title);
                started = true; 
            }
			contentView.setTextViewText(mTitleId, title);
			contentView.setViewVisibility(mProgressBarId, View.VISIBLE);
			contentView.setViewVisibility(mProgressTextId, View.VISIBLE);
		} else if (DownloadStatus.ONSUCCESS == status) {
			int appSwitchLogoId = mContext.getResources().getIdentifier(
					"appswitch_logo_baidu_browser", "drawable",
					mContext.getPackageName());

			title = mContext.getString(mContext.getResources().getIdentifier(
					"explorer_downlaod_succe", "string",
					mContext.getPackageName()));
			// getIdentifier returns 0 when the drawable is not found, and the system download icon
			// is used then.
			mIcon = appSwitchLogoId == 0 ? android.R.drawable.stat_sys_download
					: appSwitchLogoId;
			notification.icon = mIcon;
			// The finished notification uses the platform's standard layout with the file name as
			// its text, and it has the same id, so it replaces the progress notification.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			if (TextUtils.isEmpty(fileName)) {
				fileName = "";
			}
			notification.setLatestEventInfo(mContext, title, fileName,
					notification.contentIntent);
			
			if (notificationManager != null) {
                int complete = -16776959;
                notificationManager.notify(complete, notification);
            }
			
			
			if (frameCallback != null) {
                frameCallback.openExternal(fileName);
            }

			// Returns so the common code below does not overwrite the success notification with
			// the progress layout.
			return;
		} else if (DownloadStatus.ONPAUSE == status) {
			title = mContext.getString(mContext.getResources().getIdentifier(
					"explorer_downlaod_pause", "string",
					mContext.getPackageName()));
			contentView.setTextViewText(mTitleId, title);
		} else if (DownloadStatus.ONFAIL == status) {
			title = mContext.getString(mContext.getResources().getIdentifier(
					"explorer_downlaod_fail", "string",
					mContext.getPackageName()));
			contentView.setTextViewText(mTitleId, title);
		} else if (DownloadStatus.ONCANCEL == status) {
			if (null != notificationManager){
				int sum = -16776959;
				// After cancelling, it returns so the notification is not posted again below.
				notificationManager.cancel(sum);
			}
			return;
		}

		// Reached by ONRECEIVE, ONSTART, ONPAUSE, ONFAIL and any other status; the icon here is
		// always the system download icon, because only the ONSUCCESS branch changes mIcon.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = mIcon;

		contentView.setImageViewResource(mIconId, mIcon);
		contentView.setTextViewText(mProgressTextId, progressString);
		// The bar's maximum is 100, so progress is read as a percentage; on ONPAUSE it is the last
		// value stored before the pause.
		contentView.setProgressBar(mProgressBarId, 100, progress, false);
		notification.contentView = contentView;
		int sum = -16776959;
		// All posts and cancels in this class use one id, so each call replaces the single
		// download notification.
		notificationManager.notify(sum, notification);

	}

	private boolean hasDownloadFile() {
		// True only when the configured download path is non-empty and a file exists there.
		return !TextUtils.isEmpty(BdResConstants.DOWNLOAD_PATH_FILE)
				&& new File(BdResConstants.DOWNLOAD_PATH_FILE).exists();
	}

	protected static String getKey() {
		return currentKey;
	}

	public static int getProgress() {
		return mProgress;
	}

	/**
	 * 取消状态栏进度通知
	 */
	public static void cancelNotification(Context context) {
		// Clearing the key first means a later notification tap finds no task and only cancels the
		// notification again.
		setKey("");
		if (null != context) {
			NotificationManager m = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (null != m) {
				int sum = -16776959;
				m.cancel(sum);
			}
		}
	}

	private static void setKey(String key) {
		currentKey = key;
	}

	public static void setProgress(int progress) {
		DownloadController.mProgress = progress;
	}

	// send download intent
	final void startDownload(String url) {
		// Reset so the next ONSTART calls openExternal again.
		started = false;
		BdDownloadHelper.getInstance(mContext).addListener(this);

		final Intent intent = new Intent();
		// The download is requested by broadcast with quiet set; a null url is sent as an empty
		// string.
		intent.setAction("com.baidu.android.appswitchsdk.app.input.ACTION_CHECK_UPDATE");
		intent.putExtra("quiet", true);
		intent.putExtra("target_url", url == null ? "" : url);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 展示插件下载提示对话框
	 * 
	 * @param activity
	 *            当前页面
	 * @param url
	 *            返回url地址
	 * @param callback
	 *            回调接口
	 */
	public void showDownloadPrompt(final Activity activity,
			final String associate_app, final DownloadScene scene, final String url,
			final ActionCallback callback) {

		// A null activity or an empty url shows nothing; scene must not be null, because switching
		// on a null enum throws NullPointerException.
		if (activity != null && !TextUtils.isEmpty(url)) {
			// When the associated app is already installed, the url goes to it directly and no
			// dialog appears.
			if (DownloadUtils.isInstalled(activity, associate_app)) {
				DownloadUtils.launchApp(activity, url, associate_app);
			} else {
				BdPopDialog dialog = new BdPopDialog(mContext);

				dialog.setImageResource(mContext
						.getResources()
						.getIdentifier(
								"explorer_download_browser_popdialog_bg",
								"drawable", mContext.getPackageName()));
				BdTextButton yes_btn = dialog.getOkButton();
				BdTextButton no_btn = dialog.getCancelButton();

				String contentString = mContext.getResources().getString(
						mContext.getResources().getIdentifier(
								"explorer_dialog_install", "string",
								mContext.getPackageName()));
				// Picks the text for the cancel button below: the install text by default,
				// replaced for NOVEL or VIDEO.
				switch (scene) {
				case NOVEL:
					contentString = mContext.getResources().getString(
							mContext.getResources().getIdentifier(
									"explorer_dialog_read_novel", "string",
									mContext.getPackageName()));
					break;
				case VIDEO:
					contentString = mContext.getResources().getString(
							mContext.getResources().getIdentifier(
									"explorer_dialog_watch_video", "string",
									mContext.getPackageName()));
					break;
				default:
					break;
				}

				if (yes_btn != null) {
					yes_btn.setText(mContext.getResources().getString(
							mContext.getResources().getIdentifier(
									"explorer_dialog_install", "string",
									mContext.getPackageName())));
					// Install passes the app name, url and scene on, so the click runs
					// downloadFile and reports a statistics event for the scene.
					yes_btn.setOnClickListener(new InstallClickListener(this, dialog,
							activity, associate_app, url, scene));
				}

				if (no_btn != null) {
					no_btn.setText(contentString);
					no_btn.setOnClickListener(new CancelClickListener(this, dialog,
							callback, url));
				}
				dialog.show();
			}
		}
	}

	/**
	 * 插件下载
	 * 
	 * @param activity
	 *            当前页面
	 * @param associate_app
	 *            关联
	 * @param url
	 *            返回 url地址
	 */
	public void downloadFile(Activity activity, String associate_app,
			String url) {
		// When the download file already exists, no download starts and the app is launched with
		// the url.
		if (hasDownloadFile()) {
			DownloadUtils.launchApp(activity, url, associate_app);
		} else {
			NetworkInfo networkInfo = DownloadUtils.getNetworkInfo(mContext);
			// With no network info nothing happens: no download and no dialog.
			if (networkInfo != null) {
				// WiFi starts the download at once; any other connection asks for confirmation
				// first.
				if (DownloadUtils.isWifi(networkInfo)) {
					startDownload(url);
				} else {
					showRetryDialog(url);
				}
			}
		}
	}

	/**
	 * 设置插件下载来源
	 * 
	 * @param downloadType
	 *            下载来源
	 */
	public void setDownloadType(DownloadSource downloadType) {
		this.downloadType = downloadType;
	}

	public void setFrameCallback(BdFrameController frameCallback) {
        this.frameCallback = frameCallback;
    }
	
	public boolean isPausedTask() {
		// True while the helper reports a running download, or when the stored key's task is
		// PAUSED; false otherwise, including when the key is empty.
		if (mContext != null
				&& BdDownloadHelper.getInstance(mContext).isDownloading()) {
			return true;
		} else {
			if (!TextUtils.isEmpty(getKey())) {
				DownloadInfo mDownloadInfo = DownloadManager.getInstance()
						.getTaskInfo(getKey());
				if (mDownloadInfo != null
						&& TaskStatus.PAUSED == mDownloadInfo.status) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isDownloading2() {
		if (mContext != null) {
			return BdDownloadHelper.getInstance(mContext).isDownloading();
		}
		return false;
	}
	
    public void hideNotification() {
        if (notificationManager != null) {
            int sum = -16776959;
            notificationManager.cancel(sum);
        }
    }

	public DownloadSource getDownloadType() {
		return downloadType;
	}

	@Override
	public void onStatusEvent(DownloadStatus status, Bundle bundle) {
		// A null bundle is ignored, so the key, progress and notification stay as they were.
		if (bundle != null) {
			long fileLength = bundle.getLong("download_filelength");
			long transferredLength = bundle.getLong("download_transferredlength");
			setKey(bundle.getString("download_key"));
			int progress = 0;
			// A file length of 0 leaves progress at 0 instead of dividing; for example, 500 of
			// 2000 bytes gives 100.0f * 500 / 2000 = 25.
			if (fileLength != 0) {
				progress = (int) (100.0f * transferredLength / fileLength);
			}
			// A computed value above 100 is shown as 99.
			progress = (progress > 100) ? 99 : progress;
			// A pause keeps the last stored progress instead of the bundle's numbers, so the
			// paused notification shows the value from the event before it.
			if (DownloadStatus.ONPAUSE == status) {
				progress = DownloadController.getProgress();
			} else {
				DownloadController.setProgress(progress);
			}
			String mFileName = bundle.getString("download_filename");
			// The notification update runs later on the frame handler; without a frame callback or
			// handler, only the key and progress are stored.
			if (frameCallback != null && frameCallback.getHandler() != null) {
                frameCallback.getHandler().post(
                		new StatusRunnable(this, status, mFileName));
            }
		}
	}
}
