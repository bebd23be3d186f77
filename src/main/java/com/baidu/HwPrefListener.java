/*
 * Confirm handler of showInstallDialog: opens DataResetHelper with the keyboard view's context and
 * the keyboard view itself.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.input.pref.DataResetHelper;
import com.baidu.input.pub.AppState;

class HwPrefListener implements DialogInterface.OnClickListener {
	final LinkHandlerThread owner;

	HwPrefListener(LinkHandlerThread linkHandlerThread) {
		owner = linkHandlerThread;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		DataResetHelper.show(AppState.imeService.keyboardView.getContext(),
				AppState.imeService.keyboardView);
	}
}
