package com.baidu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Describes one emoji package; fileName is its icon file.
 */
class EmojiItemInfo
{
	String name;
	String fileName;
	int width;
	int height;
	ArrayList list;
	HashMap map;
}
