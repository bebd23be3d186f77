/*
 * Click handler that closes the dialog for any button and changes nothing else.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;

class WbDismissListener implements DialogInterface.OnClickListener {
final WbPref pref;
	WbDismissListener(WbPref pref) { this.pref = pref; }
	public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
