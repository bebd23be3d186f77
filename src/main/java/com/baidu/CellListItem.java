/*
 * A list entry in the cell manager panel, of one of four kinds: candidate and emoji cells, which
 * are downloaded, links, which open a category, and search entries. The static factories fix the
 * kind, and the constructor keeps the path argument in checksum; path itself is assigned later. A
 * click is sent through the static weak panel reference and is ignored unless that panel still
 * exists and is shown. The installed state comes from matching this id against the server ids of
 * the fetched cells.
 */
package com.baidu;

import android.view.View;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CellInfo;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class CellListItem extends ResourceItem implements View.OnClickListener {
	static final int TYPE_CANDIDATE = 1; 
	static final int TYPE_LINK      = 2;
	static final int TYPE_SEARCH    = 3;
	static final int TYPE_EMOJI     = 4;

	public final int count;
	public final int type;
	/** 3 when a cell with this id is installed, 1 when not (set by updateType). */
	public byte state;
	/**
	 * Must hold a CellManagerView, because onClick casts it; being weak, it does not keep the
	 * panel alive.
	 */
	public static WeakReference panelRef;

	public CellListItem(int type, int id, int count,
			String name, String info, String path) {
		
		this.type = type;
		this.id = id;
		this.count = count;
		this.name = name;
		this.label = info;
		this.checksum = path;
	}

	public static CellListItem createCandidate(int id, int count,
			String name, String info, String path) {
		
		return new CellListItem(TYPE_CANDIDATE, id, count, name, info, path);
	}

	public static CellListItem createEmoji(int id, int count,
			String name, String info, String path) {
		
		return new CellListItem(TYPE_EMOJI, id, count, name, info, path);
	}

	public static CellListItem createSearch(String query) {
		// Search entries get id -1, and their checksum is a query string built from the base
		// string plus the URL-encoded keywords.
		return new CellListItem(TYPE_SEARCH, -1, 0,
				query, null,
				AppStrings.atm[54] + "&type=1" + "&keywords=" + URLEncoder.encode(query));
	}

	public static CellListItem createLink(String name, String info, String path) {
		return new CellListItem(TYPE_LINK, -1, 0, name, info, path);
	}

	public String getSearchName() {
		return (type == TYPE_SEARCH) ? name : null;
	}

	/**
	 * Calls installCell on the path and only then refreshes state; it returns false if there is no
	 * path, no core, or a negative install result.
	 */
	public boolean isDownloaded() {
		if ((path != null)
				&& (AppState.core != null)
				&& (AppState.core.installCell(path) >= 0)) {
			updateType();
			return (state == 3);
		}
		return false;
	}

	@Override
	public void updateType() {
		CellInfo[] cells = CellManager.fetchAllCells();
		int len = (cells == null) ? 0 : cells.length;
		// 3 when a cell with this id is already present, 1 otherwise
		int newState = 1;
		// The loop does not stop at the first match; any matching server id gives state 3.
		for (int i = 0; i < len; i++) {
			if (id == cells[i].server_guid) {
				newState = 3;
			}
		}
		this.state = (byte) newState;
	}

	@Override
	public void onClick(View view) {
		final CellManagerView manager =
				(panelRef == null) ? null : (CellManagerView) panelRef.get();
		// Clicks are dropped once the panel is collected or while it is hidden.
		if ((manager != null) && (manager.isShown())) {
			switch (type) {
			case TYPE_EMOJI:
			case TYPE_CANDIDATE:
				manager.downloadCell(this);
				break;
			case TYPE_LINK:
				manager.showCategory(this, true);
				break;
			case TYPE_SEARCH:
				manager.activity.showSearch(name);
				break;
			}
		}
	}
}
