package com.baidu;

import java.io.File;
import java.io.FileFilter;

class NumericDirFilter2 implements FileFilter
{
	final LoadDirRunnable owner;

	NumericDirFilter2(LoadDirRunnable r) {
		owner = r;
	}

	/**
	 * Accepts directories with digit-only names.
	 */
	public boolean accept(File pathname) {
		return pathname.isDirectory() && pathname.getName().matches("[0-9]*");
	}
}
