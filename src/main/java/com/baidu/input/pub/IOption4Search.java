/*
 * Named short constants for search logging, implicitly public static final.
 */
package com.baidu.input.pub;

public interface IOption4Search {
	short SEARCH_VERNAME = 0;
	short SEARCH_REVERT_START = 8;

	short SEARCH_ENTRY_SUCESS = 66;
	/**
	 * The only odd value; the names from 66 up to SEARCH_LOG_END at 88 step by 2.
	 */
	short SEARCH_REVERT_END = 65;
	short SEARCH_WEBVIEW_SUCESS = 68;
	short SEARCH_WEBVIEW_SEND = 70;
	short SEARCH_WEBVIEW_BROWSE_OPEN = 72;
	short SEARCH_TEXT_SEND = 74;
	short SEARCH_HOTWORDS_SELECTED = 76;
	short CNT_SEARCH_HAVE_TEXT_TO_SEARCH = 78;
	short CNT_SEARCH_CLICK_SUG = 80;
	short CNT_SEARCH_CLICK_HISTORY_WORD = 82;
	short CNT_SEARCH_CLICK_CLOSE_NO_TEXT = 84;
	short CNT_SEARCH_CLICK_CLOSE_HAVE_TEXT = 86;
	short SEARCH_LOG_END = 88;

}
