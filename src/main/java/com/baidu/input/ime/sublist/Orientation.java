/*
 * Layout direction for SublistView: cells stacked top-down or left-to-right.
 */
package com.baidu.input.ime.sublist;

public enum Orientation {
	VERTICAL,
	HORIZONTAL
}
