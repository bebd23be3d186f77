package com.baidu;

import java.io.File;
import java.io.FileFilter;

class NumericDirFilter3 implements FileFilter
{
	final LoadEmojiTask owner;

	NumericDirFilter3(LoadEmojiTask t) {
		owner = t;
	}

	/**
	 * Accepts directories with digit-only names.
	 */
	public boolean accept(File pathname) {
		return pathname.isDirectory() && pathname.getName().matches("[0-9]*");
	}
}
