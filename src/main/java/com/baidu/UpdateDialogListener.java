/*
 * Forwards view callbacks to an AppUpdateDialog: a view change shows its update prompt, an idle
 * notice finishes it.
 */
package com.baidu;

import com.baidu.input_epd.ViewChangeListener;

class UpdateDialogListener implements ViewChangeListener {

	final AppUpdateDialog owner;

	UpdateDialogListener(AppUpdateDialog appUpdateDialog) {
		this.owner = appUpdateDialog;
	}

	@Override
	public void onViewChanged(byte type) {
		owner.showUpdateDialog();
	}

	@Override
	public void onViewIdle(byte type) {
		owner.finish();
	}
}
