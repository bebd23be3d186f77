/*
 * Paste button handler that inserts clipboard text over the current selection of the quick input
 * field, moves the cursor to the end of the inserted text and closes the popup.
 */
package com.baidu.input.ime.front;

import android.text.TextUtils;
import android.view.View;

import com.baidu.input.pub.AppState;

class PasteClickListener implements View.OnClickListener {
    final QuickInputView parent;

    PasteClickListener(QuickInputView view) {
        parent = view;
    }

    @Override
	public void onClick(View v) {
		CharSequence clip = parent.getTextFromClipboard();
		if (!TextUtils.isEmpty(clip)) {
		    if (AppState.prefs != null)
		        AppState.prefs.addCount((short) 464);
            // The selection ends are ordered because a selection can run backwards; e.g. start 5
            // and end 2 replace characters 2 to 5.
            int start = Math.min(parent.inputEdit.getSelectionStart(),
                    parent.inputEdit.getSelectionEnd());
            int end = Math.max(parent.inputEdit.getSelectionStart(),
                    parent.inputEdit.getSelectionEnd());
            String input = parent.getInputText();
            input = "" + input.subSequence(0, start)+clip+input.substring(end);
			parent.setInputText(input);
            parent.setInputCursor(clip.length() + start);
            parent.dismissPopup();
		}
	}
}
