/*
 * Maps list positions 0, 1 and 2 of the handwriting mode dialog to modes 1, 2 and 0 in
 * HwRecModeDialog.mode; the confirm button saves the pending mode.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;

final class HwRecModeListener implements DialogInterface.OnClickListener {
	public void onClick(DialogInterface dialog, int which) {
		switch(which) {
		case 0:
			HwRecModeDialog.mode = 1;
			break;
		case 1:
			HwRecModeDialog.mode = 2;
			break;
		case 2:
			HwRecModeDialog.mode = 0;
			break;
		case DialogInterface.BUTTON_POSITIVE:
			HwRecModeDialog.saveHwRecMode();
		}
	}
}
