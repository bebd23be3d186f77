/*
 * Confirm handler of showEnableDialog: dismisses AppState.editor if it is showing, then switches
 * the input service's keymap to option 2, whatever button value arrives.
 */
package com.baidu;

import android.content.DialogInterface;

import com.baidu.input.pub.AppState;

class HwKeymapListener implements DialogInterface.OnClickListener {
	final LinkHandlerThread owner;

	HwKeymapListener(LinkHandlerThread linkHandlerThread) {
		owner = linkHandlerThread;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		if (AppState.editor != null && AppState.editor.isShowing()) {
			AppState.editor.dismiss();
		}
		AppState.imeService.switchKeymapByOptionId((byte) 2);
	}
}
