package com.baidu;

import com.baidu.input.network.TinyUrlHandler;

/**
 * Runs one TinyUrlHandler request and reports to the given listener.
 */
public class UrlRequestStarter {

	private String checksum;
	private DownloadStateListener listener;
	private String url;
	private int requestId;
	private String path;

	public UrlRequestStarter(String url, String path, String checksum,
			int reqId, DownloadStateListener l) {
		this.url = url;
		this.requestId = reqId;
		this.path = path;
		this.checksum = checksum;
		this.listener = l;
	}

	/**
	 * A task already under requestId is cancelled first, so a restart replaces the running request
	 * rather than being skipped.
	 */
	public void start() {

		if (TaskManager.hasTask(requestId)) {
			TaskManager.getTask(requestId).cancel();
		}

		NetworkTask task = new NetworkTask();
		task.setLinkHandler(new TinyUrlHandler(task, this.url, this.path,
				this.checksum));
		task.setListener(listener);
		task.launch(requestId);
	}

}
