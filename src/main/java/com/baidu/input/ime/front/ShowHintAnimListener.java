/*
 * Animation listener for showing the quick input buttons: the container is made visible at both
 * start and end, and at the end the hint overlay is added at most once. FloatSettings.isHintShown
 * guards the overlay, and setHintShown(true) is stored right after it is added, so later runs skip
 * it; the hintView null check keeps a second overlay from being added.
 */
package com.baidu.input.ime.front;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.baidu.input.ime.front.floatwindow.FloatSettings;

class ShowHintAnimListener implements Animation.AnimationListener {
    final QuickInputView parent;

    ShowHintAnimListener(QuickInputView view) {
        parent = view;
    }

    @Override
	public void onAnimationEnd(Animation animation) {
		parent.buttonContainer.setVisibility(View.VISIBLE);
		if (!FloatSettings.getInstance(parent.mContext).isHintShown()) {
			if (parent.hintView == null){
				parent.hintView = new ShoujiHintView(parent.mContext, parent.lifeNoteButton, parent.inputContainer, parent);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				parent.root.addView(parent.hintView, params);
			}
			FloatSettings.getInstance(parent.mContext).setHintShown(true);
		}
	}

    @Override
	public void onAnimationRepeat(Animation animation) {
	}

    @Override
	public void onAnimationStart(Animation animation) {
		parent.buttonContainer.setVisibility(View.VISIBLE);
	}
}
