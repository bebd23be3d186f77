/*
 * Runs the manager's message loop: prepares a Looper, installs a RefreshHandler and the looper on
 * the manager, opens the ready latch, then loops.
 */
package com.baidu;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

class LooperThread extends Thread {

	final DownloadTaskManager manager;

	/** Opens once the manager's handler and looper are set. */
	final CountDownLatch ready = new CountDownLatch(1);
	
	LooperThread(final DownloadTaskManager m) {
		manager = m;
	}
	
	@Override
	public void run() {
		try {
			Looper.prepare();
			manager.mHandler = new RefreshHandler(this);
			manager.looper = Looper.myLooper();
			ready.countDown();
			Looper.loop();
		} catch (Exception e) {
		}
	}

}
