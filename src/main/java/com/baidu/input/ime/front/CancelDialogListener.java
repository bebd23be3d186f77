/*
 * Dialog button handler that closes the dialog it was clicked in; it keeps the quick input view
 * given at construction.
 */
package com.baidu.input.ime.front;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final QuickInputView parent;

    CancelDialogListener(QuickInputView view) {
        parent = view;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
