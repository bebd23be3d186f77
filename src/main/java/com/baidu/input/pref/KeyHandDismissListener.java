/*
 * When the mode chooser closes, drops DataResetHelper's reference to its check boxes.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;

final class KeyHandDismissListener implements DialogInterface.OnDismissListener {
	public void onDismiss(DialogInterface dialog) {
		DataResetHelper.radios = null;
	}
}
