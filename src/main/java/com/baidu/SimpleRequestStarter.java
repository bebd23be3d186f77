package com.baidu;

import com.baidu.input.network.WiseDataHandler;

public class SimpleRequestStarter {

	private int requestId;
	private DownloadStateListener listener;
	private String url;

	public SimpleRequestStarter(String url, int reqId, DownloadStateListener l) {
		this.requestId = reqId;
		this.url = url;
		this.listener = l;
	}

	/**
	 * As in UrlRequestStarter, an existing task with the same id is cancelled and replaced, not
	 * kept.
	 */
	public void start() {
		if (TaskManager.hasTask(requestId)) {
			TaskManager.getTask(requestId).cancel();
		}

		NetworkTask task = new NetworkTask();
		task.setLinkHandler(new WiseDataHandler(task, this.url));
		task.setListener(listener);
		task.launch(requestId);

	}

}
