/*
 * A callback that launches action 0x0c through the owning optimizer view's context whenever a view
 * change is reported, and ignores idle reports.
 */
package com.baidu.input.layout.ciku;

import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ViewChangeListener;

class BiwordNoticeListener implements ViewChangeListener {
	final CikuOptmizerView owner;

	BiwordNoticeListener(CikuOptmizerView ciku) {
		owner = ciku;
	}

	@Override
	public void onViewChanged(byte type) {
		ImeIntentFactory.launchAction(owner.getContext(), (byte) 0x0c, null);
	}

	@Override
	public void onViewIdle(byte type) {
	}
}
