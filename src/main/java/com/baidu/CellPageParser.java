/*
 * Parses one page of store JSON into page numbers, downloadable cells and subcategory links. parse
 * needs a pageinfo object with total and current; cellinfo and cateinfo are optional, and each one
 * that is present fills its own array. Any exception, including a missing required key, makes
 * parse return false, possibly with arrays half filled.
 */
package com.baidu;

import android.text.TextUtils;

import com.baidu.input.pub.AppStrings;

import org.json.JSONArray;
import org.json.JSONObject;

class CellPageParser {

	public int totalPages;

	public int currentPageNo;

	public CellListItem[] cells;

	public CellListItem[] categories;

	private final String searchUrl;

	private CellListItem cell;

	public CellPageParser() {
		// The prefix marks a type 1 keyword search URL; parsed cells become emoji entries when the
		// owning item's checksum starts with it.
		searchUrl = AppStrings.urls[54] + "&type=1&keywords=";
	}

	public CellPageParser(CellListItem cell) {
		this();
		this.cell = cell;
	}

	public boolean parse(String json) {
		try {
			JSONObject wholeInfo = new JSONObject(json);
			JSONObject pageinfo = wholeInfo.getJSONObject("pageinfo");
			totalPages = pageinfo.getInt("total");
			currentPageNo = pageinfo.getInt("current");

			JSONObject cellInfo = wholeInfo.optJSONObject("cellinfo");
			if (cellInfo != null) {
				String domain = cellInfo.optString("domain");
				JSONArray cellList = cellInfo.optJSONArray("celllist");
				// A cellinfo without a celllist throws here and fails the whole parse.
				int cellCount = cellList.length();
				cells = new CellListItem[cellCount];
				for (int i = 0; i < cellCount; i++) {
					JSONObject cell = cellList.optJSONObject(i);
					int id = cell.optInt("id");
					String name = cell.optString("name");
					int count = cell.optInt("wordsnum");
					String label = cell.optString("keywords");
					// Download links are relative to the cellinfo domain: domain "d/" and dlink
					// "x" give "d/x".
					String dlink = domain + cell.optString("dlink");
					if (this.cell != null
							&& !TextUtils.isEmpty(this.cell.checksum)
							&& this.cell.checksum.startsWith(searchUrl)) {
						cells[i] = CellListItem.createEmoji(id, count, name,
								label, dlink);
					} else {
						cells[i] = CellListItem.createCandidate(id, count, name,
								label, dlink);
					}
				}
			}

			JSONObject cateInfo = wholeInfo.optJSONObject("cateinfo");
			if (cateInfo != null) {
				JSONArray catelist = cateInfo.optJSONArray("catelist");
				int count = catelist.length();
				categories = new CellListItem[count];
				for (int i = 0; i < count; i++) {
					JSONObject category = catelist.optJSONObject(i);
					String name = category.optString("category_name");
					String desc = category.optString("description");
					String cateId = category.optString("category_id");
					// Subcategory checksums reuse the All-category URL plus the category id, and
					// that string later serves as the page request URL.
					String checksum = AppStrings.urls[53] + "&cateid="
							+ cateId;
					categories[i] = CellListItem.createLink(name, desc, checksum);
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
