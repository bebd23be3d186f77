/*
 * Passes the whole reply, decoded as UTF-8, to the listener as a one-element array under the code
 * given at construction.
 */
package com.baidu.input.network;

import java.io.UnsupportedEncodingException;

public class TextResultHandler extends AbsLinkHandler {

	public TextResultHandler(INetListener listener, byte netcode, String url) {
		super(listener);
		this.netCode = netcode;
		this.strUrl = url;
		needSleep=false;
	}

	@Override
	protected void analyseResults(byte[] data)
			throws UnsupportedEncodingException {
		String r=new String(data, "UTF-8");
		if(listener!=null)
			listener.toUI(netCode, new String[]{r});
	}

}
