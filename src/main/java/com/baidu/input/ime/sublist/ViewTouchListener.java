/*
 * Saves the down point for the click listeners and forwards down, move and up events to the item
 * touch listener. Up and other actions return false, so SublistView's own handling, including
 * click and long-press detection, still runs.
 */
package com.baidu.input.ime.sublist;

import android.view.MotionEvent;
import android.view.View;

class ViewTouchListener implements View.OnTouchListener {
	final HorizontalScrollSublist sublist;

	ViewTouchListener(HorizontalScrollSublist sublist) {
		this.sublist = sublist;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			sublist.clickX = (int) event.getX();
			sublist.clickY = (int) event.getY();
			return sublist.onItemTouchListener.onTouch(v, event);
		case MotionEvent.ACTION_MOVE:
			// Subtracts the horizontal scroll, turning content x into x relative to the visible
			// area.
			event.setLocation(
					event.getX() - sublist.getScrollX(),
					event.getY());
			return sublist.onItemTouchListener.onTouch(v, event);
		case MotionEvent.ACTION_UP:
			// the listener is notified, but the event is not consumed here
			sublist.onItemTouchListener.onTouch(v, event);
			break;
		}
		return false;
	}
}
