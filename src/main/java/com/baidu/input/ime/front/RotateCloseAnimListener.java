/*
 * Drives a RotateButton through its close animation. At the start it calls the button's optional
 * closeStartListener; at the end it sets the state to CLOSE, shows closeDrawable, enables the
 * button again and then calls closeEndListener with the stored view.
 */
package com.baidu.input.ime.front;

import android.view.View;
import android.view.animation.Animation;

class RotateCloseAnimListener implements Animation.AnimationListener {
	final RotateButton button;
	final View view;
	
	RotateCloseAnimListener(RotateButton button, View view) {
		this.button = button;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		button.state = RotateState.CLOSE;
		button.setImageDrawable(button.closeDrawable);
		button.setEnabled(true);
		if (button.closeEndListener != null) {
			button.closeEndListener.onClick(view);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (button.closeStartListener != null) {
			button.closeStartListener.onClick(view);
		}
	}
}
