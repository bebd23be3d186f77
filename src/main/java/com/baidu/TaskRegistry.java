/*
 * A process-wide registry that maps task id strings to ApkDownloader objects, so a screen can
 * attach or detach its ProgressListener, read progress, or cancel a download by id. Methods lock
 * on the static instance and use the map created by init, so objects must come from getInstance.
 */
package com.baidu;

import java.util.HashMap;
import java.util.Map;

public class TaskRegistry {
	private static TaskRegistry instance;
	private Map tasks;

	private void init() {
		tasks = new HashMap();
	}

	public synchronized static TaskRegistry getInstance() {
		if (instance == null) {
			instance = new TaskRegistry();
			instance.init();
		}
		return instance;
	}

	public void registerTask(String taskId, ApkDownloader apkDownloader) {
		synchronized (instance) {
			tasks.put(taskId, apkDownloader);
		}
	}

	/**
	 * Hands the listener to the registered downloader, and returns false when no task has that id.
	 */
	public boolean dispatchTask(String taskId, ProgressListener listener) {
		boolean ret = false;
		synchronized (instance) {
			Object object = tasks.get(taskId);
			if (object != null) {
				ApkDownloader apkDownloader = (ApkDownloader) object;
				apkDownloader.setListener(listener);
				ret = true;
			}
		}
		return ret;
	}

	public boolean stopTask(String taskId) {
		boolean ret = false;
		synchronized (instance) {
			Object object = tasks.get(taskId);
			if (object != null) {
				ApkDownloader apkDownloader = (ApkDownloader) object;
				apkDownloader.clearListener();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Returns -1 for an unknown id, otherwise the downloader's progress.
	 */
	public int getTaskState(String taskId) {
		int state = -1;
		synchronized (instance) {
			Object object = tasks.get(taskId);
			if (object != null) {
				ApkDownloader apkDownloader = (ApkDownloader) object;
				state = apkDownloader.getProgress();
			}
		}
		return state;
	}

	/**
	 * The entry is removed under the lock, while clearing the listener and cancelling happen after
	 * it is released and are skipped when no task was registered.
	 */
	public void releaseTask(String taskId) {
		ApkDownloader task;
		synchronized (instance) {
			task = (ApkDownloader) tasks.get(taskId);
			tasks.remove(taskId);
		}
		if (task != null) {
			task.clearListener();
			task.cancelDownload();
		}
	}

	/**
	 * Removes the entry without clearing its listener or cancelling it, unlike releaseTask.
	 */
	public void unregisterTask(String taskId) {
		synchronized (instance) {
			tasks.remove(taskId);
		}
	}
}
