/*
 * Dialog button handler that cuts a fixed character range out of the quick input text and puts the
 * cursor where the range began.
 */
package com.baidu.input.ime.front;

import android.content.DialogInterface;

class DeleteRangeClickListener implements DialogInterface.OnClickListener {
	final QuickInputView parent;
    final int start;
    final int end;
	
	DeleteRangeClickListener(QuickInputView view, int s, int e) {
		parent = view;
        start = s;
        end = e;
	}
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = parent.getInputText();
        // start is inclusive and end exclusive, and both must fall within the text; e.g. "abcdef"
        // with start 1 and end 3 gives "adef" with the cursor at 1.
        text = text.substring(0, start)+text.substring(end);
        parent.setInputText(text);
        parent.setInputCursor(start);
    }
}
