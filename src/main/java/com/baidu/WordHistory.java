package com.baidu;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.SysFileManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of recent words, newest first, shown as candidate source 6 and kept one word a
 * line (UTF-8) in a file under AppState.sysFilePath.
 */
public final class WordHistory {

	public static final class Recents {
		final ArrayList<String> items = new ArrayList<String>();

		public List getItems() {
			return items;
		}
	}

	public final Recents recents = new Recents();
	private String filepath;

	public final void init(Context context) {
		// save writes nothing until this path is set.
		filepath = AppState.sysFilePath + AppStrings.fileNames[1];
		recents.items.clear();
		byte[] data = SysFileManager.open(filepath, false);
		if (data != null) {
			// If decoding fails, the list stays empty.
			try {
				// Blank lines are skipped, so a trailing or doubled newline adds no empty word.
				for (String word : new String(data, AppState.ENC_UTF8).split("\n")) {
					if (word.length() > 0) {
						recents.items.add(word);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public final int getVisibleCount() {
		return recents.items.size();
	}

	/** Fills the slots with the words from position on; slots past the last word get null. */
	public final void fillCandidates(CoreString[] strings, int position) {
		// For example, with 5 words, position 3 and 4 slots, the slots get words 3 and 4 followed
		// by null, null.
		for (int i = 0; i < strings.length; i++, position++) {
			if (position < recents.items.size()) {
				strings[i] = new CoreString();
				strings[i].value = recents.items.get(position);
				// index is the word's place in the whole list, not its place among the slots.
				strings[i].index = position;
			} else {
				strings[i] = null;
			}
		}
	}

	public final void save(boolean isNet) {
		if (filepath != null) {
			StringBuilder sb = new StringBuilder();
			for (String word : recents.items) {
				// Every word ends with a newline, the form that init splits on.
				sb.append(word).append('\n');
			}
			try {
				SysFileManager.save(filepath, sb.toString().getBytes(AppState.ENC_UTF8));
			} catch (Exception e) {
			}
		}
	}
}
