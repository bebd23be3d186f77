package com.baidu.location;

/**
 * Gets the answer to a requestImmediate call: the signed request string, or null when nothing
 * changed since the last answer.
 */
public interface ReceiveListener {
	/**
	 * result may be null, so check it before use.
	 */
	void onReceive(String result);
}
