/*
 * Turns a finished network response into the pair {"true", body text} and hands it to the listener
 * together with the request's netCode.
 */
package com.baidu;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.RequestBuilder;

/**
 * 默认的连接链路类，将返回结果转为字符串后回调
 *
 */
public class NetLinkHandler extends AbsLinkHandler {
	
	//请求构建器
	protected RequestBuilder requestBuilder = new RequestBuilder();
	
	/**
	 * 构造方法
	 * @param inetListener 回调监听器
	 */
	public NetLinkHandler(INetListener inetListener) {
		super(inetListener);
	}
	
	@Override
	protected void analyseResults(final byte[] output) {
		// Nothing is delivered when the body or the listener is null. The bytes are decoded with
		// the platform default charset.
		if (output != null && listener != null) {
			String status = "true";
			final String[] res = new String[]{status, new String(output)};
			listener.toUI(netCode, res);
		}
	}
}
