/*
 * Forwards touches on the scroll container to the item touch listener; with none set it returns
 * false, so the scroll view handles scrolling itself.
 */
package com.baidu.input.ime.sublist;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
	final HorizontalScrollSublist sublist;

	ScrollTouchListener(HorizontalScrollSublist sublist) {
		this.sublist = sublist;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (sublist.onItemTouchListener != null) {
			return sublist.onItemTouchListener.onTouch(v, event);
		}
		return false;
	}
}
