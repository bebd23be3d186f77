/*
 * List adapter for the type popup. Each row is a FrameLayout holding a centred 14sp label, reused
 * through an ItemHolder stored as the view's tag. Rows read the popup's static selectedPos and
 * itemHeight, which the popup constructor sets before creating this adapter.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

class ThemeItemAdapter extends BaseAdapter {
	private String[] labels;
	private Context context;

	public ThemeItemAdapter(Context context, String[] items) {
		labels = items;
		this.context = context;
	}

	public int getCount() {
		return labels.length;
	}

	/**
	 * The position itself is returned as the item.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ItemHolder holder;
		if (convertView == null) {
			FrameLayout frame;
			TextView label;
			frame = new FrameLayout(context);
			view = frame;

			label = new TextView(context);
			label.setTextSize(14);
			android.widget.FrameLayout.LayoutParams tvParams = new android.widget.FrameLayout.LayoutParams(
					android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
					android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
			tvParams.gravity = Gravity.CENTER;
			frame.addView(label, tvParams);

			holder = new ItemHolder();
			holder.label = label;
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ItemHolder) view.getTag();
		}
		holder.label.setText(labels[position]);
		// The row matching selectedPos is drawn blue and the others translucent white; the colour
		// is set on every bind because recycled rows keep their old colour.
		if (ThemeTypePopup.selectedPos == position) {
			holder.label.setTextColor(0xff4faaff);
		} else {
			holder.label.setTextColor(0xddffffff);
		}
		view.setMinimumHeight(ThemeTypePopup.itemHeight);
		return view;
	}
}
