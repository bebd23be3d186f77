package com.baidu;

import android.content.ContentValues;

import com.baidu.browser.download.DownloadUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;

/**
 * Receives one task's transfer from ConnectionConfig: appends the body to the bytes already on
 * disk, keeps the task's database row current and reports each step as a TaskEvent, sent on the
 * manager's looper thread.
 */
class DownloadTransferListener {
	final DownloadTask task;
	/** The thread whose transfer is current; ConnectionConfig sets and clears it. */
	Thread worker;
	private int bufferSize = 4096;
	private long speedTime;
	private long speedBytes;

	DownloadTransferListener(DownloadTask task) {
		this.task = task;
	}

	void setBufferSize(int size) {
		bufferSize = size;
	}

	int getBufferSize() {
		return bufferSize;
	}

	/**
	 * The server answered: 206 continues the partial file, any other code writes it anew. A known
	 * length sets the total.
	 */
	void onResponse(int code, long length) throws IOException {
		DownloadInfo info = task.info;
		boolean resume = code == HttpURLConnection.HTTP_PARTIAL;
		if (!resume) {
			info.transferredBytes = 0;
		}
		if (length > 0) {
			info.totalBytes = info.transferredBytes + length;
		}
		task.outputStream = new FileOutputStream(info.savePath + info.fileName, resume);
		task.lastActive = System.currentTimeMillis();
		speedTime = task.lastActive;
		speedBytes = 0;
		ContentValues cvs = new ContentValues();
		cvs.put("total", info.totalBytes);
		cvs.put("current", info.transferredBytes);
		save(cvs);
		send(TaskEventType.START, null);
	}

	void onData(byte[] buffer, int count) throws IOException {
		DownloadInfo info = task.info;
		task.outputStream.write(buffer, 0, count);
		info.transferredBytes += count;
		speedBytes += count;
		long now = System.currentTimeMillis();
		task.lastActive = now;
		// Speed is bytes per second over the last second or more.
		if (now - speedTime >= 1000) {
			info.speed = speedBytes * 1000 / (now - speedTime);
			speedTime = now;
			speedBytes = 0;
		}
		send(TaskEventType.RECEIVE, null);
	}

	/**
	 * The body ended: a short file is fetched again (verifySize), a full one loses its temporary
	 * name and the task succeeds.
	 */
	void onComplete() {
		task.exit();
		if (!task.verifySize()) {
			return;
		}
		DownloadInfo info = task.info;
		DownloadUtils.renameTempFile(info.savePath, info.fileName);
		if (info.fileName.endsWith(".dltmp")) {
			info.fileName = info.fileName.substring(0, info.fileName.length() - ".dltmp".length());
		}
		if (info.totalBytes <= 0) {
			info.totalBytes = info.transferredBytes;
		}
		info.status = TaskStatus.SUCCESS;
		info.completeTime = System.currentTimeMillis();
		ContentValues cvs = new ContentValues();
		cvs.put("status", DownloadUtils.toStateCode(info.status));
		cvs.put("filename", info.fileName);
		cvs.put("total", info.totalBytes);
		cvs.put("current", info.transferredBytes);
		cvs.put("completetime", info.completeTime);
		save(cvs);
		send(TaskEventType.SUCCESS, null);
	}

	/**
	 * A transfer broken by the network is tried again after a growing delay; a bad address or an
	 * HTTP error, or a network failure with no retry left, fails the task. A task no longer
	 * running (paused meanwhile) does not fail.
	 */
	void onError(Throwable error) {
		task.exit();
		DownloadInfo info = task.info;
		if (info.status != TaskStatus.RUNNING) {
			return;
		}
		boolean networkError = error instanceof IOException && !(error instanceof MalformedURLException)
				&& !(error instanceof ProtocolException);
		if (networkError && task.retryAfterDelay()) {
			return;
		}
		info.status = TaskStatus.FAIL;
		info.speed = 0;
		ContentValues cvs = new ContentValues();
		cvs.put("status", DownloadUtils.toStateCode(info.status));
		cvs.put("current", info.transferredBytes);
		save(cvs);
		send(TaskEventType.FAIL, String.valueOf(error.getMessage()));
	}

	/** The transfer was stopped (paused): the file is closed and the bytes so far recorded. */
	void onStopped() {
		task.exit();
		ContentValues cvs = new ContentValues();
		cvs.put("current", task.info.transferredBytes);
		save(cvs);
		send(TaskEventType.PAUSE, null);
	}

	private void save(ContentValues cvs) {
		DownloadTaskManager.getInstance(null).getDatabase().updateTasks(cvs, new String[] { task.info.key });
	}

	private void send(TaskEventType eventType, String error) {
		DownloadInfo info = task.info;
		final TaskEvent event = new TaskEvent();
		event.eventType = eventType;
		event.type = info.type;
		event.key = info.key;
		event.totalBytes = info.totalBytes;
		event.transferredBytes = info.transferredBytes;
		event.speed = info.speed;
		event.savePath = info.savePath;
		event.fileName = info.fileName;
		event.error = error;
		final DownloadTaskManager manager = DownloadTaskManager.getInstance(null);
		manager.mHandler.post(new Runnable() {
			@Override
			public void run() {
				manager.dispatchToListeners(event);
			}
		});
	}
}
