/*
 * Empty marker interface implemented by HorizontalScrollSublist; it declares no methods.
 */
package com.baidu.input.ime.sublist;

public interface SublistMarker {}
