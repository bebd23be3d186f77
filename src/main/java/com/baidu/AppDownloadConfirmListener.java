/*
 * On a notification click, records the clicked task as the ApkDownloadTask's cancelTask and shows
 * a confirmation whose answer AppDownloadCancelListener handles.
 */
package com.baidu;

import com.baidu.input_epd.R;

class AppDownloadConfirmListener implements NotificationClickListener {
	final ApkDownloadTask owner;

	AppDownloadConfirmListener(ApkDownloadTask dTask3) {
		owner = dTask3;
	}
	
	public void onNotificationClick(NotificationTask task,
			UpdateConfirmDialog dialog) {
		owner.cancelTask = task;
		dialog.showConfirm(owner.mContext.getString(R.string.installer_cancel_downloading),
				new AppDownloadCancelListener(this));
	}
}
