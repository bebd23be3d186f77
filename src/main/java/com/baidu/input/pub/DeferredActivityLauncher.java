/*
 * Holds an intent until a view-change callback fires. The callback then hides the keyboard (unless
 * the action type is 37), starts the stored activity and hides the floating window's content. Idle
 * callbacks do nothing.
 */
package com.baidu.input.pub;

import android.content.Context;
import android.content.Intent;

import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.ViewChangeListener;

final class DeferredActivityLauncher implements ViewChangeListener {
	final Context context;
	final byte actionType;
	final Intent intent;
	
	DeferredActivityLauncher(Context context, byte actionType, Intent intent) {
		this.context = context;
		this.actionType = actionType;
		this.intent = intent;
	}

	@Override
	public void onViewIdle(byte view) {
	}

	@Override
	public void onViewChanged(byte view) {
		if (context instanceof ImeService_EPD
				&& actionType != 37) {
			((ImeService_EPD) context).hideSoft(true);
		}
		context.startActivity(intent);
		FloatWindowManager.getInstance(context)
				.hideContent();
	}
}
