/*
 * Choice handler that closes the dialog and passes the chosen item's position to WbPref.setWbMode.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;

class WbChoiceListener implements DialogInterface.OnClickListener {
final WbPref pref;
	WbChoiceListener(WbPref pref) { this.pref = pref; }
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		pref.setWbMode(which);
	}
}
