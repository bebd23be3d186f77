/*
 * Handles the answer to the cancel confirmation: the positive button cancels the task that
 * AppDownloadConfirmListener stored in ApkDownloadTask.cancelTask, and any other button does
 * nothing.
 */
package com.baidu;

import android.content.DialogInterface;

class AppDownloadCancelListener implements DialogInterface.OnClickListener {
	final AppDownloadConfirmListener owner;

	AppDownloadCancelListener(AppDownloadConfirmListener dConfirmListener) {
		owner = dConfirmListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE && owner.owner.cancelTask != null) {
			owner.owner.cancelTask.cancel();
		}
	}
}
