package com.baidu;

/**
 * One step of a download as DownloadTaskManager hands it to the listener of the task's type; a
 * null type reaches every listener.
 */
class TaskEvent {
	TaskEventType eventType;
	String type;
	String key;
	/**
	 * These are the size of the whole file and the bytes that have arrived so far.
	 */
	long totalBytes;
	long transferredBytes;
	long speed;
	String savePath;
	String fileName;
	String error;
}
