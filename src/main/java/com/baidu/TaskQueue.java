package com.baidu;

public interface TaskQueue {
	/**
	 * Receives a task's id and result, called on that task's worker thread.
	 */
	public void onTaskResult(int taskId, int data);
}
