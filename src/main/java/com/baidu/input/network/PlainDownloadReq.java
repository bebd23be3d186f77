/*
 * The same download request as DownloadResReq, except that getHeader returns null instead of
 * header pairs.
 */
package com.baidu.input.network;

public class PlainDownloadReq extends DownloadResReq{

	public PlainDownloadReq(INetListener listener, byte netCode, String url,
			String filePath, boolean cancelable, boolean needSleep) {
		super(listener, netCode, url, filePath, cancelable, needSleep);
	}
	
	@Override
	protected String[][] getHeader(){
		return null;
	}
}
