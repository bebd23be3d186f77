package com.baidu;

public class DownloadParams {
	public String cacheKey;
	public String url;
	public String md5;
	public String path;
	public int size = 0;
	
	/**
	 * Set only by NetDownloadTask.configure, never by the constructors.
	 */
	boolean append;
	boolean ready;

	public DownloadParams(String url, String path, String checksum, int size) {
		this.url = url;
		this.path = path;
		this.md5 = checksum;
		this.size = size;
	}
	
	public DownloadParams(String url, String path) {
		this.url = url;
		this.path = path;
	}
	
	public DownloadParams() {
	}

}
