/*
 * Click handler that cancels any running container animation and starts parent.outAnimation on the
 * quick input button container.
 */
package com.baidu.input.ime.front;

import android.view.View;

class StartShowAnimClickListener implements View.OnClickListener{
	
	final QuickInputView parent;
	
	StartShowAnimClickListener(QuickInputView view) {
		parent = view;
	}

	@Override
	public void onClick(View v) {
		parent.buttonContainer.clearAnimation();
        parent.buttonContainer.startAnimation(parent.outAnimation);
	}
}
