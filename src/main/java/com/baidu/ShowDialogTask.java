/*
 * Runnable that AppUpdateDialog posts to create and show its built dialog, resetting
 * dismissHandled first and sending dismissal to the owner's onDismiss.
 */
package com.baidu;

import android.app.AlertDialog;

class ShowDialogTask implements Runnable {

	final AppUpdateDialog owner;
	final android.app.AlertDialog.Builder builder;

	ShowDialogTask(AppUpdateDialog appUpdateDialog,
			android.app.AlertDialog.Builder builder) {
		this.owner = appUpdateDialog;
		this.builder = builder;
	}

	@Override
	public void run() {
		AlertDialog dialog = builder.create();
		owner.dismissHandled = true;
		dialog.setOnDismissListener(owner);
		dialog.show();
	}
}
