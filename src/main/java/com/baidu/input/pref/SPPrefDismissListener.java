/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;

class SPPrefDismissListener implements DialogInterface.OnClickListener {
	final SPPref spPref;
	
	SPPrefDismissListener(SPPref spPref)
	{
		this.spPref = spPref;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
