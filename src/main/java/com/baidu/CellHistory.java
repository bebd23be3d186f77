/*
 * Keeps a list of search keywords as CellListItem search entries, backed by a text file. The
 * constructor loads the file at once. addHistory moves a keyword to the front. save rewrites the
 * whole file in list order, and getCells exposes the list as an array for display.
 */
package com.baidu;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

// The history file holds one cell name per line, newest first.
class CellHistory extends ArrayList implements CellSource {

	private final File historyFile;

	/**
	 * Passed to toArray so that the result is a CellListItem[] rather than Object[].
	 */
	private static final CellListItem[] EMPTY_CELLS = new CellListItem[0];

	public CellHistory(File historyFile) {
		this.historyFile = historyFile;
		loadHistory();
	}

	/**
	 * Null or empty input is ignored. Every equal name is removed before the new entry goes in at
	 * index 0, so each name is kept once: adding "a" to [b, a] gives [a, b].
	 */
	public void addHistory(String content) {
		if (content == null || content.length() == 0) {
			return;
		}
		Iterator it = iterator();
		while (it.hasNext()) {
			if (content.equals(((CellListItem) it.next()).name)) {
				it.remove();
			}
		}
		add(0, CellListItem.createSearch(content));
	}

	/**
	 * Clears first so a reload never adds to old entries. A missing or unreadable file leaves the
	 * list empty. A read error keeps only the lines read before it.
	 */
	public void loadHistory() {
		clear();
		if (historyFile == null || !historyFile.canRead()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(historyFile));
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				add(CellListItem.createSearch(line));
			}
			reader.close();
		} catch (IOException e) {
		}
	}

	@Override
	public CellListItem[] getCells() {
		return (CellListItem[]) toArray(EMPTY_CELLS);
	}

	@Override
	public int getSourceType() {
		// Type 1 marks the history list; SearchHistoryPage passes this code to its header adapter.
		return 1;
	}

	/**
	 * Creates the file if needed, then overwrites it completely. I/O errors are swallowed, so the
	 * caller gets no signal that a save failed.
	 */
	public void save() {
		if (historyFile == null) {
			return;
		}
		try {
			if (!historyFile.exists()) {
				historyFile.createNewFile();
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(historyFile));
			for (CellListItem cell : (Iterable<CellListItem>) this) {
				writer.write(cell.name);
				writer.newLine();
			}
			writer.close();
		} catch (IOException e) {
		}
	}
}
