/*
 * Touch listener that reports every event as handled, so touches stop at the view it is set on.
 */
package com.baidu.input.ime.front;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
	final QuickInputView parent;
	
	ConsumeTouchListener(QuickInputView view) {
		parent = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
