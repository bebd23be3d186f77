/*
 * Callback that NotificationTask.onResult invokes, with the dialog, when the task's notification
 * is clicked.
 */
package com.baidu;

public interface NotificationClickListener {
	void onNotificationClick(NotificationTask task, UpdateConfirmDialog activity);
}
