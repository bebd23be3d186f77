/*
 * Callback given the previous and new network type strings on change.
 */
package com.baidu.browser.download;

public abstract interface NetTypeListener
{
	public abstract void onNetTypeChanged(String oldNetType, String newNetType);
}
