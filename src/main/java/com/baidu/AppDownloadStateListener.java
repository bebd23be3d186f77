/*
 * Acts only on state 3 of the owning ApkDownloadTask's downloadTask. On success with type 0 to 3
 * it installs the downloaded path; on failure with error type 2 it passes the task to
 * TaskManager.schedule.
 */
package com.baidu;

class AppDownloadStateListener implements DownloadStateListener {
	final ApkDownloadTask owner;

	AppDownloadStateListener(ApkDownloadTask dTask3) {
		owner = dTask3;
	}

	public void onStateChange(BaseDownloadTask task, int state) {
		if (state == 3
				&& task == owner.downloadTask) {
			if (task.isSuccess()) {
				switch (owner.type) {
				case 0:
				case 1:
				case 2:
				case 3:
					owner.installApk(((NetDownloadTask) owner.downloadTask
							.getWrappedTask()).getInfo().path);
					break;
				}
			} else if (task.getErrorType() == 2) {
				TaskManager.schedule(owner.mContext, task);
			}
		}
	}
}
