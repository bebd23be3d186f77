/*
 * On the confirm button, saves DataResetHelper's pending keyboard mode and then calls
 * hideSoft(true) on the input method service.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;

import com.baidu.input.pub.AppState;

final class KeyHandConfirmListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		if(which == DialogInterface.BUTTON_POSITIVE) {
			DataResetHelper.saveMode(DataResetHelper.mode);
			AppState.imeService.hideSoft(true);
		}
	}
}
