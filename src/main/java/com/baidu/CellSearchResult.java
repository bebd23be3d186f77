/*
 * Holds keyword suggestions parsed from search JSON as search items, shown by the history page as
 * source type 2. parse reads only the names in cellinfo.celllist. Without cellinfo it still
 * returns true and getCells stays null, while malformed JSON returns false.
 */
package com.baidu;

import org.json.JSONArray;
import org.json.JSONObject;

class CellSearchResult implements CellSource {
	private CellListItem[] cells;

	CellSearchResult() {
	}

	@Override
	public CellListItem[] getCells() {
		return cells;
	}

	@Override
	public int getSourceType() {
		return 2;
	}

	public boolean parse(String json) {
		try {
			JSONObject root = new JSONObject(json);
			JSONObject cellinfo = root.optJSONObject("cellinfo");
			if (cellinfo != null) {
				JSONArray celllist = cellinfo.optJSONArray("celllist");
				int count = celllist.length();
				cells = new CellListItem[count];
				for (int i = 0; i < count; i++) {
					String name = celllist.optJSONObject(i).optString("name");
					cells[i] = CellListItem.createSearch(name);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
