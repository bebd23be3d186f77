/*
 * Handler that passes message 101 to the owning adapter's updateItemView, with the view in obj and
 * both integer arguments.
 */
package com.baidu.input.theme;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class CallbackHandler extends Handler {
	final ThemeBaseAdapter owner;

	CallbackHandler(ThemeBaseAdapter adapter) {
		owner = adapter;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			owner.updateItemView((View) msg.obj, msg.arg1, msg.arg2);
			break;
		}
		super.handleMessage(msg);
	}

}
