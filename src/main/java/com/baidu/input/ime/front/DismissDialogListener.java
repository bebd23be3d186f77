/*
 * Dialog button handler that dismisses the clicked dialog, holding the quick input view it was
 * created for.
 */
package com.baidu.input.ime.front;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener{
	final QuickInputView parent;
	
	DismissDialogListener(QuickInputView view) {
		parent = view;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
