package com.baidu;

/**
 * Starts a LinkHandlerThread with the owner's application context and ignores any exception.
 */
class StartTaskRunnable implements Runnable {

	final FontMetricsTask owner;

	StartTaskRunnable(FontMetricsTask fontMetricsTask) {
		this.owner = fontMetricsTask;
	}

	public void run() {

		try {
			LinkHandlerThread startTaskExecutor = new LinkHandlerThread(
					this.owner.appContext);
			startTaskExecutor.start();

		} catch (Exception e) {
			// do nothing
		}
	}

}
