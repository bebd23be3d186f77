package com.baidu;

import java.io.File;

public class ResourceItem {
	public int id = 0;

	public String name = null;

	public byte type;

	public String path = null;

	public String checksum = null;

	public String label = null;

	public int flags = 0;

	public int size = 0;

	public boolean checked = false;

	public Object userData = null;

	public ResourceItem() {
	}

	public BaseDownloadTask getTask(byte taskType) {
		return TaskManager.getTask(TaskManager.makeTaskId(taskType, id));
	}

	public void cancelTask(byte taskType) {
		TaskManager.cancelTask(TaskManager.makeTaskId(taskType, id));
		updateType();
	}

	public BaseDownloadTask getOrCreateTask(byte taskType,
			DownloadStateListener listener) {
		// The cast assumes every registered task for this id is a NetDownloadTask. A new task is
		// registered under the id and started.
		NetDownloadTask task = (NetDownloadTask) getTask(taskType);
		if (task == null) {
			task = new NetDownloadTask();
			task.configure(new DownloadParams(checksum, path, null, size));
			task.setListener(listener);
			task.setTag(this);
			task.launch(TaskManager.makeTaskId(taskType, id));
		}
		return task;
	}

	public void updateType() {
		// The length of a missing file is 0, so a file that is absent or empty counts as not
		// downloaded. A null path throws.
		boolean downloaded = ((int) (new File(path)).length() != 0);
		// 3: local file present, 1: not downloaded yet
		type = (downloaded ? (byte) 3 : (byte) 1);
	}
}
