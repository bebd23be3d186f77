/*
 * Animation listener that keeps the quick input button container visible while the animation runs
 * and sets it to GONE once the animation ends, removing it from layout.
 */
package com.baidu.input.ime.front;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimListener implements Animation.AnimationListener {
    final QuickInputView parent;

    HideViewAnimListener(QuickInputView view) {
        parent = view;
    }

    @Override
	public void onAnimationEnd(Animation animation) {
		parent.buttonContainer.setVisibility(View.GONE);
	}

    @Override
	public void onAnimationRepeat(Animation animation) {
	}

    @Override
	public void onAnimationStart(Animation animation) {
		parent.buttonContainer.setVisibility(View.VISIBLE);
	}
}
