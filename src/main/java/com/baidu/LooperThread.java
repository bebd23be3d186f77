package com.baidu;

import android.os.Looper;

/**
 * Creates the manager's handler on its own looper, so reschedule and listener dispatch run on this
 * thread.
 */
class LooperThread extends Thread {

	final DownloadTaskManager manager;
	
	LooperThread(final DownloadTaskManager m) {
		manager = m;
	}
	
	@Override
	public void run() {
		try {
			Looper.prepare();
			manager.mHandler = new RefreshHandler(this);
			manager.looper = Looper.myLooper();
			Looper.loop();
		} catch (Exception e) {
		}
	}

}
