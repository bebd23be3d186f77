package com.baidu;

import com.baidu.input.pub.AppState;

/**
 * Shows the side-keyboard intro popup once. Setting flag 2507 stops later side-mode switches from
 * posting it again.
 */
class DelayedPopupRunnable implements Runnable{
	final ClickActionItem owner;
	
	DelayedPopupRunnable(ClickActionItem owner) {
		this.owner = owner;
	}

	public void run() {
		AppState.statistics.setFlag(2507, true);
		AppState.statistics.setFlag(2515, false);
		AppState.popup.setPopupHandler((byte) 16);
		AppState.popup.showAtAnchor(AppState.service.anchorView);
	}
}
