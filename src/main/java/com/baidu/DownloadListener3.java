/*
 * Callbacks for the life of a download identified by id: start, progress, success, failure, cancel
 * and pause, plus a refresh carrying a list of response data. Most events also carry the source
 * URL and the save path.
 */
package com.baidu;

import java.util.List;

public interface DownloadListener3 {

	public void onStart(String id, long startTime, Long receivedBytes,
			String srcUrl, String savePath);

	public void onReceive(String id, long splitCount, long receivedBytes,
			long totalBytes);

	public void onSuccess(String id, long startTime, long endTime,
			String savePath, String srcUrl, long fileSize);

	public void onFail(String id, long splitCount, String msg, String savePath,
			String srcUrl);

	public void onCancel(String id, long startTime, long endTime,
			String savePath, String srcUrl);

	public void onPause(String id, long startTime, long endTime,
			String savePath, String srcUrl, String holdRangeIdx);

	public void onRefresh(List responseInfo);

}
