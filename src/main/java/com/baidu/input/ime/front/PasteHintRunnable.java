/*
 * Shows a small popup offering to paste the clipboard, placed under the cursor line of the quick
 * input field. Each run uses one of QuickInputView.pasteHintCount attempts and goes on only while
 * the count was positive and nothing is selected. The paste button is created lazily and labelled
 * from the clipboard text; if the field has no layout yet, the runnable reposts itself after one
 * second.
 */
package com.baidu.input.ime.front;

import android.graphics.Rect;
import android.text.Layout;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

class PasteHintRunnable implements Runnable {
	final QuickInputView parent;
	
	PasteHintRunnable(QuickInputView view) {
		parent = view;
	}

	@Override
	public void run() {
		// limited number of attempts
		if (parent.pasteHintCount-- <= 0) return;
		int selectionStart = parent.inputEdit.getSelectionStart();
		if (selectionStart != parent.inputEdit.getSelectionEnd()) return;
		if (parent.pasteButton == null) {
			parent.createPasteButton();
		}
		CharSequence text = parent.getTextFromClipboard();
		if (!TextUtils.isEmpty(text)) {
			if (!TextUtils.equals(parent.pasteButton.getText(), text)) {
			    // Clip text longer than six characters is cut to six plus an ellipsis; e.g.
			    // "abcdefgh" shows as "abcdef..." inside the formatted hint.
			    if (text.length() > 6) {parent.pasteButton.setText(parent.getResources().getString(R.string.float_quickinput_paste_hint, text.subSequence(0, 6))+"...");
                } else {parent.pasteButton.setText(parent.getResources().getString(R.string.float_quickinput_paste_hint, text));
                }
			}
			Layout l = parent.inputEdit.getLayout();
			if (l != null) {
				int line = l.getLineForOffset(selectionStart);
				Rect bound = new Rect();
				l.getLineBounds(line, bound);
				
				float y = bound.bottom;
				float x = l.getPrimaryHorizontal(selectionStart);
				
				int bottom = parent.findViewById(R.id.scroll).getHeight();
				
				// Clamped to the scroll area's height so the popup is not placed below the visible
				// part of the field.
				if (y > bottom) y = bottom;
				if (parent.hintPopup == null) {
					parent.hintPopup = new PopupWindow(parent.pasteButton, ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// Centred on the cursor by subtracting half of getClipTextWidth, and dropped 10
				// density-scaled pixels below the line, both relative to deleteButton.
				int xoffset = (int)x-parent.getClipTextWidth()/2;
				int yoffset = (int)(y+10*parent.density);
				parent.hintPopup.showAsDropDown(parent.deleteButton, xoffset, yoffset);
				if (AppState.prefs != null)
				    AppState.prefs.addCount((short) 462);
			} else {
				// layout not ready yet, retry later
				parent.mHandler.postDelayed(parent.pasteHintRunnable, 1000);
			}
		}
	}
}
