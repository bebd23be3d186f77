package com.baidu;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter
{
	final EmojiManager owner;

	DirectoryFilter(EmojiManager em) {
		owner = em;
	}

	/**
	 * Accepts any directory, whatever its name.
	 */
	public boolean accept(File pathname) {
		return pathname.isDirectory();
	}
}
