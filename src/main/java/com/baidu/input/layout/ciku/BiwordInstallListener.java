/*
 * A callback that, once a view change is reported, starts the update intent built with arguments
 * 2, -1 and false from the owning optimizer view's context; idle reports do nothing.
 */
package com.baidu.input.layout.ciku;

import android.content.Intent;

import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ViewChangeListener;

class BiwordInstallListener implements ViewChangeListener {
	final CikuOptmizerView owner;

	BiwordInstallListener(CikuOptmizerView ciku) {
		owner = ciku;
	}

	@Override
	public void onViewChanged(byte type) {
		Intent intent = ImeIntentFactory.createUpdateIntent(
				owner.getContext(), 2, -1, false);
		owner.getContext().startActivity(intent);
	}

	@Override
	public void onViewIdle(byte type) {
	}
}
