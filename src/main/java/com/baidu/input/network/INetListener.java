/*
 * Receives each request's code and its result strings, or null after a failure.
 */
package com.baidu.input.network;

public interface INetListener {
	void toUI(int netCode, String[] result);
}
