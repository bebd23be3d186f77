package com.baidu;

import android.view.View;

/**
 * Contract for a holder that exposes its CellListItem and view and can be told to update.
 */
public interface DownloadHolder {
	CellListItem getTask();

	View getView();

	void update();
}
