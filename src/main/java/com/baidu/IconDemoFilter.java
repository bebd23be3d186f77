package com.baidu;

import android.util.Pair;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

class IconDemoFilter implements FilenameFilter
{
	final EmojiManager owner;
	final ArrayList results;

	IconDemoFilter(EmojiManager em, ArrayList a) {
		owner = em;
		results = a;
	}

	/**
	 * Records an icon*.png only when a matching demo*.gif exists, e.g. icon1.png pairs with
	 * demo1.gif. The pair is stored in results as a side effect.
	 */
	public boolean accept(File dir, String filename) {
		if (filename.endsWith(".png") && filename.startsWith("icon")) {
			String icon_demo = filename.replace("icon", "demo");
			File icon_path = new File(dir, filename);
			File demo_path = new File(dir,
					(icon_demo.replace("png", "gif")));
			if (demo_path.exists()) {
				Pair<File, File> item = new Pair(icon_path, demo_path);
				results.add(item);
				return true;
			}
		}
		return false;
	}
}
