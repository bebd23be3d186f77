package com.baidu.location;

/**
 * Gets each periodic Background-mode report as a signed request string.
 */
public interface ResultListener {
	/**
	 * Each call carries one report.
	 */
	void onResult(String result);
}
