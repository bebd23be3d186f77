/*
 * Receives the guide service's messages: what 0 does nothing, and any other value ends the process
 * through System.exit.
 */
package com.baidu.input.switchguide;

import android.os.Handler;
import android.os.Message;

class GuideExitHandler extends Handler {

	final GuideService service;

	GuideExitHandler(GuideService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			break;
		default:
			System.exit(0);
			break;
		}

	}

}
