package com.baidu.input.ime.front;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * The paste hint popup hangs below the delete button; when that button moves, a showing hint is
 * closed and placed again at the new position.
 */
@SuppressLint({"NewApi"})
class ButtonLayoutListener implements View.OnLayoutChangeListener {
	final QuickInputView parent;

	ButtonLayoutListener(QuickInputView view) {
		parent = view;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a moved top-left corner matters; a change of size alone keeps the hint where it is.
		if (top == oldTop && left == oldLeft) return;
		if (parent.hintPopup != null && parent.hintPopup.isShowing()) {
			parent.hintPopup.dismiss();
			// Removing first leaves a single pending re-show, however many layout changes come
			// before it runs.
			parent.mHandler.removeCallbacks(parent.pasteHintRunnable);
			parent.mHandler.post(parent.pasteHintRunnable);
		}
	}
}
