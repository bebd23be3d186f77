/*
 * Click handler that bumps counter 448 when prefs exist and restarts the button container on
 * parent.inAnimation.
 */
package com.baidu.input.ime.front;

import android.view.View;

import com.baidu.input.pub.AppState;

class StartHideAnimClickListener implements View.OnClickListener {
    final QuickInputView parent;

    StartHideAnimClickListener(QuickInputView view) {
        parent = view;
    }

    @Override
	public void onClick(View v) {
	    if (AppState.prefs != null)
	        AppState.prefs.addCount((short) 448);
		// Cancelling the running animation first makes the new one start from its beginning.
		parent.buttonContainer.clearAnimation();
        parent.buttonContainer.startAnimation(parent.inAnimation);
	}
}
