/*
 * Pages a flat list of ResourceItem objects into grid boxes, where each adapter position is one
 * box of rowCount × columnCount cells whose views a GridItemSource creates and binds. Unless
 * setGridSize fixes the counts, updateItemWidth and updateItemHeight pick them from how many
 * source-sized items fit the given pixel size, then tell the source the resulting cell size.
 * getView reuses the cell views stored in the box's tag, rebuilds its rows, and hides cells past
 * the end of the list.
 */
package com.baidu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GridAdapter extends BaseAdapter {

	private static final int MAX_SAMPLE_SIZE = 6;
	private static final int[] SAMPLE_SIZES = { 1, 2, 3, 4, MAX_SAMPLE_SIZE };
	/**
	 * 0 fills each box row by row; any other value fills it column by column.
	 */
	private int orientation = 1;
	/**
	 * Set only by setGridSize with positive counts; while it is true, the update methods keep
	 * rowCount and columnCount as they are.
	 */
	private boolean customSize = false;
	private int rowCount = 1;
	private int columnCount = 1;
	private Context mContext;
	private GridItemSource source;
	private List items;

	private int itemWidth;
	private int itemHeight;

	public GridAdapter(Context context, GridItemSource source) {
		this(context, source, null);
	}

	public GridAdapter(Context context, GridItemSource source, List items) {
		mContext = context;
		this.source = source;
		this.items = (items == null ? new ArrayList() : items);
		// The box size starts as the source's own item size; a value of 0 or less makes getView
		// use equal weights instead of fixed pixels.
		itemWidth = source.getItemWidth();
		itemHeight = source.getItemHeight();
		rowCount = 1;
		columnCount = 1;
	}

	/**
	 * Returns the largest SAMPLE_SIZES entry n with logicalSize × n ≤ actualSize, or 1 when either
	 * size is not positive; e.g. 700 over 200 gives 3, since 200 × 4 = 800 > 700.
	 */
	private int calcSampleSize(int actualSize, int logicalSize) {
		int size = 1;
		if (actualSize > 0 && logicalSize > 0) {
			int i = 0;
			while (i < SAMPLE_SIZES.length - 1 && logicalSize * SAMPLE_SIZES[(i + 1)] <= actualSize) {
				++i;
			}
			size = SAMPLE_SIZES[i];
		}
		return size;
	}

	public void setItems(ResourceItem[] items, boolean append) {
		if (!append) {
			this.items.clear();
		}
		for (int i = 0; items != null && i < items.length; ++i) {
			this.items.add(items[i]);
		}
		notifyDataSetChanged();
	}

	/**
	 * A non-positive row or column count returns to automatic sizing; the stored box size is then
	 * re-applied so the source gets the new cell size.
	 */
	public void setGridSize(int rows, int columns) {
		if (rows > 0 && columns > 0) {
			this.customSize = true;
			this.rowCount = rows;
			this.columnCount = columns;
		} else {
			this.customSize = false;
			this.rowCount = 1;
			this.columnCount = 1;
		}

		if (itemWidth > 0) {
			updateItemWidth(itemWidth);
		}

		if (itemHeight > 0) {
			updateItemHeight(itemHeight);
		}
	}

	public void clean() {
		source.clean();
	}

	public void updateItemWidth(int width) {
		itemWidth = width;
		if (!customSize) {
			columnCount = calcSampleSize(width, source.getItemWidth());
		}
		// Integer division: a 700-pixel box with 3 columns gives cells 233 wide.
		source.setItemWidth(width / columnCount);
	}

	public void updateItemHeight(int height) {
		itemHeight = height;
		if (!customSize) {
			rowCount = calcSampleSize(height, source.getItemHeight());
		}
		source.setItemHeight(height / rowCount);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public Integer boxPosition(int position) {
		return Integer.valueOf(position);
	}

	@Override
	public int getCount() {
		// Rounds up so a partial last box still counts: 14 items in 2×3 boxes give 3 positions,
		// and an empty list gives 0.
		int ic = items.size();
		int colperbox = rowCount * columnCount;
		int count = ic / colperbox;
		if (count * colperbox < ic) {
			++count;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return boxPosition(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View[] children;
		LinearLayout bundle;

		int boxes = rowCount * columnCount;

		if (convertView == null) {
			bundle = new LinearLayout(mContext);
			bundle.setOrientation(LinearLayout.VERTICAL);
			bundle.setGravity(Gravity.CENTER);
			bundle.setFocusable(true);
		} else {
			bundle = (LinearLayout) convertView;
			// Rows are rebuilt on every call, so the recycled box is emptied first.
			bundle.removeAllViews();
		}

		// The tag keeps the cell views from an earlier bind so they are reused rather than
		// recreated.
		View[] tag = (View[]) bundle.getTag();

		if (tag != null && tag.length >= boxes) {
			children = tag;
		} else {
			children = new View[boxes];
		}

		for (int i = 0; i < children.length; ++i) {
			children[i] = (tag != null && i < tag.length ? tag[i] : null);
			if (children[i] == null) {
				children[i] = source.createItemView();
			}

			// Each cell is detached from its old row, since a view that still has a parent can't
			// be added to a new one.
			if (children[i].getParent() != null) {
				((ViewGroup) children[i].getParent()).removeView(children[i]);
			}
		}

		bundle.setTag(children);

		// Fixed pixel sizes when the box size is known, otherwise equal weights that share the
		// parent's space.
		LinearLayout.LayoutParams heightParams = (itemHeight > 0 ? new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, itemHeight / rowCount)
				: new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f));
		LinearLayout.LayoutParams widthParams = (itemWidth > 0 ? new LinearLayout.LayoutParams(
				itemWidth / columnCount, LinearLayout.LayoutParams.WRAP_CONTENT)
				: new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		for (int i = 0; i < rowCount; ++i) {
			LinearLayout line = new LinearLayout(mContext);
			line.setOrientation(LinearLayout.HORIZONTAL);
			line.setGravity(Gravity.CENTER);
			for (int j = 0; j < columnCount; ++j) {
				int offset;
				// In a 2×3 box, the cell at row 1, column 0 is offset 3 row-major and offset 1
				// column-major.
				if (orientation == 0) {
					offset = columnCount * i + j;
				} else {
					offset = rowCount * j + i;
				}

				int index = position * boxes + offset;
				if (index < items.size()) {
					source.bindItem(children[offset], (ResourceItem) items.get(index));
					source.onItemBound(children[offset], position);
					children[offset].setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE, so empty cells still take their space in the
					// row.
					children[offset].setVisibility(View.INVISIBLE);
				}
				line.addView(children[offset], widthParams);
			}
			bundle.addView(line, heightParams);
		}

		return bundle;
	}

	/**
	 * Recomputes each item's type from its local file before redrawing.
	 */
	public void refreshItemInfo() {
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			((ResourceItem) iter.next()).updateType();
		}
		notifyDataSetChanged();
	}
}
