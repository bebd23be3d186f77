package com.baidu;

import android.view.View;

/**
 * One page CellManagerView shows: a category's cell list or the search history.
 */
interface CellPage {
	View getView();

	/** The category whose checksum keys this page in the manager's cache. */
	CellListItem getCategory();

	/** Brings the page up to date each time it is shown. */
	void update();
}
