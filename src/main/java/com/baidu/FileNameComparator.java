package com.baidu;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

class FileNameComparator implements Serializable, Comparator
{
	/**
	 * Sorts by the numeric prefix before the first "_", largest first. A non-numeric prefix throws
	 * NumberFormatException.
	 */
	public int compareFiles(File first, File second) {
		int i = 0;
		if (first == null || second == null)
			return i;
		String beginName1 = first.getName();
		String beginName2 = second.getName();
		if (beginName1 == null || beginName1.equals(""))
			return i;
		if (beginName2 == null || beginName2.equals(""))
			return i;
		String[] before1 = beginName1.split("_");
		String[] before2 = beginName2.split("_");
		long convert1 = Long.valueOf(before1[0]);
		long convert2 = Long.valueOf(before2[0]);
		long subtract = convert2 - convert1;
		if (subtract > 0L) {
			i = 1;
		} else if (subtract < 0L) {
			i--;
		} else {
			i = 0;
		}
		return i;
	}

	public int compare(Object o1, Object o2) {
		return compareFiles((File)o1, (File)o2);
	}
}
