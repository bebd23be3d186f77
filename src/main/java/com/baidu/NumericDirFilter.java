package com.baidu;

import java.io.File;
import java.io.FileFilter;

class NumericDirFilter implements FileFilter
{
	final EmojiManager owner;

	NumericDirFilter(EmojiManager em) {
		owner = em;
	}

	/**
	 * Accepts directories with digit-only names, including an empty name.
	 */
	public boolean accept(File pathname) {
		return pathname.isDirectory() && pathname.getName().matches("[0-9]*");
	}
}
