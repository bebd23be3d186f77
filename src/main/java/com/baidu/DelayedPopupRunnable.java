/*
 * Posted 200 ms after the keyboard-mode toggle: sets flag 2507, clears 2515, then shows editor
 * popup handler 16 over the keyboard view.
 */
package com.baidu;

import com.baidu.input.pub.AppState;

class DelayedPopupRunnable implements Runnable{
	final ClickActionItem owner;
	
	DelayedPopupRunnable(ClickActionItem owner) {
		this.owner = owner;
	}

	public void run() {
		AppState.prefs.setFlag(2507, true);
		AppState.prefs.setFlag(2515, false);
		AppState.editor.setPopupHandler((byte) 16);
		AppState.editor.show(AppState.imeService.keyboardView);
	}
}
