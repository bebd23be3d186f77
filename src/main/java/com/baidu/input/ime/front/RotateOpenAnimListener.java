/*
 * Drives a RotateButton through its open animation. At the start it calls the button's optional
 * openStartListener; at the end it sets the state to OPEN, shows openDrawable, enables the button
 * again and then calls openEndListener with the stored view.
 */
package com.baidu.input.ime.front;

import android.view.View;
import android.view.animation.Animation;

class RotateOpenAnimListener implements Animation.AnimationListener {
	final RotateButton button;
	final View view;
	
	RotateOpenAnimListener(RotateButton button, View view) {
		this.button = button;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		button.state = RotateState.OPEN;
		button.setImageDrawable(button.openDrawable);
		button.setEnabled(true);
		if (button.openEndListener != null) {
			button.openEndListener.onClick(view);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (button.openStartListener != null) {
			button.openStartListener.onClick(view);
		}
	}
}
