/*
 * Runnable that SavedUpdateDialog posts to create and show its built dialog, resetting the owner's
 * dismissHandled and routing dismissal back to the owner.
 */
package com.baidu;

import android.app.AlertDialog;

class ShowSavedDialogTask implements Runnable {

	final SavedUpdateDialog owner;
	final android.app.AlertDialog.Builder builder;

	ShowSavedDialogTask(SavedUpdateDialog appUpdateDialog,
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
