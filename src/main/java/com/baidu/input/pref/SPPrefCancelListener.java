/*
 * Dialog button listener that only dismisses the dialog, whichever button was pressed.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;

class SPPrefCancelListener implements DialogInterface.OnClickListener {
	final SPPref spPref;
	
	SPPrefCancelListener(SPPref spPref)
	{
		this.spPref = spPref;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
