/*
 * The states a download task can be in, held in DownloadInfo.status.
 */
package com.baidu;

/*
 * Tasks status
 */

public enum TaskStatus {
	RUNNING, 
	PAUSED, 
	READY, 
	SUCCESS, 
	FAIL, 
	CANCEL, 
	AUTOPAUSE
}
