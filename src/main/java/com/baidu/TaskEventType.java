package com.baidu;

/**
 * What a TaskEvent reports to a download listener; REFRESH asks the listeners to reread the task
 * list.
 */
public enum TaskEventType {
	START,
	PAUSE,
	CANCEL,
	SUCCESS,
	FAIL,
	RECEIVE,
	/**
	 * This one is not tied to a single task, unlike the steps above.
	 */
	REFRESH
}
