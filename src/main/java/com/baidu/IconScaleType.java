/*
 * Value menu entries report from getScaleType: fixed items give SCALE_TYPE_RES, user-experience
 * items SCALE_TYPE_SDCARD.
 */
package com.baidu;

public enum IconScaleType
{
	SCALE_TYPE_RES,
	SCALE_TYPE_SDCARD
}
