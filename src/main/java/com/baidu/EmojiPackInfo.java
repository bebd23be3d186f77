package com.baidu;

import java.util.HashMap;

/**
 * Describes one emoji pack.
 */
class EmojiPackInfo
{
	String name;
	String type;
	String path;
	int count;
	HashMap entries;
}
