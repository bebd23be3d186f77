/*
 * Base for the cell view provider that GridAdapter drives: subclasses create and bind item views
 * and store the cell size the adapter assigns, while onItemBound and clean are no-op hooks.
 */
package com.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class GridItemSource {
	protected Context mContext;

	protected LayoutInflater mInflater;

	public GridItemSource(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void onItemBound(View view, int position) {
		// do nothing
	}

	public void clean() {
		// do nothing
	}

	public abstract View createItemView();

	public abstract void bindItem(View itemView, ResourceItem item);

	public abstract void setItemWidth(int width);

	public abstract void setItemHeight(int height);

	public abstract int getItemWidth();

	public abstract int getItemHeight();

}
