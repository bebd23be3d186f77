package com.baidu;

/*
 * 任务状态改变时调用的接口，仅限后台任务使用。
 */
public abstract interface DownloadStateListener {

	/**
	 * Called with STARTED, PROGRESS_CHANGED or COMPLETED, on the thread that changes the task
	 * state.
	 */
	public abstract void onStateChange(BaseDownloadTask downloader, int state);

}
