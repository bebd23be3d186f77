/*
 * Key listener for the type popup that closes its window on a back-key press, and returns false so
 * the key event still goes on to other handlers.
 */
package com.baidu.input.theme;

import android.view.KeyEvent;
import android.view.View;

/*
 * Used to dismiss PopupWindow
 */
class DismissKeyListener implements View.OnKeyListener {

	final ThemeTypePopup popupHolder;

	DismissKeyListener(ThemeTypePopup popup) {
		popupHolder = popup;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			popupHolder.popup.dismiss();
		}
		return false;
	}

}
