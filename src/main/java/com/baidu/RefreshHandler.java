/*
 * On message 0 it runs the manager's reschedule, then sends a REFRESH event using the message
 * object as the listener type.
 */
package com.baidu;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {

	final LooperThread thread;
	
	RefreshHandler(final LooperThread t) {
		thread = t;
	}
	
	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
			case 0:
				if (DownloadTaskManager.getInstance(null).reschedule()) {
					TaskEvent e = new TaskEvent();
					e.eventType = TaskEventType.REFRESH;
					e.type = (String) msg.obj;
					DownloadTaskManager.getInstance(null).dispatchToListeners(e);
				}
			break;
		}
	}

}
