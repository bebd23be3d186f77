package com.baidu.input.switchguide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the input method change: once this IME is the default one, the guide timer stops and the
 * service ends itself.
 */
class PrefClickListener extends BroadcastReceiver {

	final GuideService service;

	PrefClickListener(GuideService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast heard is checked here, so a switch to some other IME leaves the timer
		// running.
		if (GuideUtils.isOwnImeDefault(context)) {
			service.stopTimer();
			// The timer stops before the service ends, so it does not fire after stopSelf.
			service.stopSelf();
		}
	}
}
