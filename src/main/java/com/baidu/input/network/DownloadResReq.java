/*
 * Downloads a resource either straight into filePath, resuming with a byte range, or into memory
 * and then into path, and reports {status, location} to the listener.
 */
package com.baidu.input.network;

import com.baidu.input.pub.SysFileManager;

import java.io.File;

public class DownloadResReq extends AbsLinkHandler {
	protected String path = null;
	protected String[] result = new String[2];

	public DownloadResReq(INetListener listener, byte netCode,
			String urlAddress, String filePath, boolean needSleep,
			boolean download2Local) {
		super(listener);
		this.netCode = netCode;
		strUrl = urlAddress;
		if (!download2Local) {
			this.filePath = filePath;
		} else {
			path = filePath;
		}
		// Resume headers are sent only for direct file downloads.
		append = !download2Local;
		this.needSleep = needSleep;
	}

	@Override
	protected void analyseResults(byte[] results) {
		result[0] = "true";
		if (path != null) {
			// A failed save deletes the file and reports "false".
			if (!SysFileManager.save(path, results)) {
				result[0] = "false";
				SysFileManager.delete(path);
			}
			result[1] = path;
		} else {
			result[1] = filePath;
		}
		listener.toUI(netCode, result);
	}

	@Override
	protected String[][] getHeader() {
		if(netCode == NET_MM_BLESS_IMG){
			return null;
		}
		String[][] headers = null;
		if (append) {
			File file = new File(filePath);
			headers = new String[1][2];
			headers[0][0] = HEADER_RANGE;
			// Resumes after the bytes already on disk: a 4096-byte partial file gives
			// "bytes=4096-".
			headers[0][1] = "bytes=" + file.length() + "-";
		}
		return headers;
	}

	private boolean append;
}
