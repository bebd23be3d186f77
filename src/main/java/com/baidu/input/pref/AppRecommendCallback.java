/*
 * Listener that, once the watched view changes, has ImeIntentFactory launch action 30 with the
 * stored target string, using the owning preference's context; idle events are ignored.
 */
package com.baidu.input.pref;

import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ViewChangeListener;

class AppRecommendCallback implements ViewChangeListener {
final String target;
final AppRecommendPref pref;
	AppRecommendCallback(AppRecommendPref p, String s) { pref = p; target = s; }
	public void onViewChanged(final byte action) {
		ImeIntentFactory.launchAction(pref.getContext(), (byte)30, target);
	}
	public void onViewIdle(final byte action) {}
}
