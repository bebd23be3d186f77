/*
 * Holds one sort-list row's child views so SortListAdapter can rebind them without repeated
 * lookups.
 */
package com.baidu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class SortViewHolder {
	final SortListAdapter owner;
	TextView titleText;
	TextView descText;
	ImageView icon;
	ImageView toggleView;
	View pageView;
	View infoView;

	SortViewHolder(final SortListAdapter adapter) {
		super();
		this.owner = adapter;
	}
}
