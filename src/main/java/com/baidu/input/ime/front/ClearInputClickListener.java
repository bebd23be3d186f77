/*
 * Dialog button handler that empties the quick input view's text when its button is pressed.
 */
package com.baidu.input.ime.front;

import android.content.DialogInterface;

class ClearInputClickListener implements DialogInterface.OnClickListener {
    final QuickInputView parent;

    ClearInputClickListener(QuickInputView view) {
        parent = view;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
		parent.setInputText("");
	}
}
