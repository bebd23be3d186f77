/*
 * Holds one manage-list row's child views so ManageListAdapter can rebind them without repeated
 * lookups.
 */
package com.baidu;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ManageViewHolder {
	final ManageListAdapter owner;
	TextView titleText;
	TextView descText;
	ImageView icon;
	CheckBox checkBox;
	View pageView;
	View infoView;
	ManageViewHolder(final ManageListAdapter adapter) {
		super();
		this.owner = adapter;
	}
}
