package com.baidu;

import java.util.ArrayList;

/**
 * Parallel lists; an index refers to the same package in each.
 */
class EmojiLoadResult
{
	public ArrayList infos = new ArrayList();
	public ArrayList names = new ArrayList();
	public ArrayList bitmaps = new ArrayList();
}
