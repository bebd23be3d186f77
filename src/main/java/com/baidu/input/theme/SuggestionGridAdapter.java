/*
 * Lays out string items as pages of cells built by the given SearchCellBinder, each page a
 * vertical stack of horizontal rows. Rows and columns are set to 1 and never changed here, so each
 * page holds one item. addItems replaces or extends the item list and refreshes the view. getCount
 * rounds the item count up to whole pages, and getView reuses cell views kept in the page layout's
 * tag. Each bound cell gets a click listener that sends its text to the activity.
 */
package com.baidu.input.theme;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.baidu.input_epd.ImeThemeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Search suggestions for list data adapter.
 */
public class SuggestionGridAdapter extends BaseAdapter {
    private static final int[] COLUMN_OPTIONS = {1, 2, 3, 4, 6};

    /**
     * Value 1 fills a page column by column; 0 fills it row by row (see getView).
     */
    private int orientation = 1;
    private boolean hasMore = false;
    private int rows = 1; // The number of rows per page.
    private int columns = 1; // The number of columns per page.
    ImeThemeActivity activity;
    private SearchCellBinder cellBinder;
    List items;
    private int cellWidth;
    private int cellHeight;

    /**
     * Constructor.
     *
     * @param activity The theme activity.
     * @param binder Cell view binder.
     */
    public SuggestionGridAdapter(ImeThemeActivity activity, SearchCellBinder binder) {
        this(activity, binder, null);
    }

    /**
     * Constructor.
     *
     * @param activity The theme activity.
     * @param binder Cell view binder.
     * @param items The list of data items.
     */
    public SuggestionGridAdapter(ImeThemeActivity activity, SearchCellBinder binder, List items) {
        this.activity = activity;
        cellBinder = binder;

        if (items == null) {
            this.items = new ArrayList();
        } else {
            this.items = items;
        }

        // Sizes of zero, as SearchCellBinder returns, make rows and cells share space by weight
        // instead of fixed pixels.
        cellWidth = cellBinder.getColumnWidth();
        cellHeight = cellBinder.getRowHeight();
        rows = 1;
        columns = 1;
    }

    /**
     * Packing position.
     *
     * @param position Element position.
     * @return Packing position.
     */
    public Integer boxPosition(int position) {
        return position;
    }

    /**
     * Add an element.
     *
     * @param additional Additional data.
     * @param append Whether the data is added later.
     */
    public void addItems(String[] additional, boolean append) {
        // With append false the list is cleared first; a null array then leaves it empty, and the
        // view is refreshed either way.
        if (!append) {
            items.clear();
        }
        for (int i = 0; additional != null && i < additional.length; i++) {
            this.items.add(additional[i]);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // E.g. 7 items at 2 rows by 3 columns: pageSize 6, 7/6 = 1, and 6 < 7 adds a page for 2;
        // at 1 by 1 the page count equals the item count.
        int totalSize = items.size();
        int pageSize = rows * columns;
        int pageNum = totalSize / pageSize;
        if (pageSize * pageNum < totalSize) { // At the end
            pageNum++; // Additional Pages
        }
        return pageNum;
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
        final int cellNum = columns * rows;

        LinearLayout.LayoutParams childParams, rowParams;
        LinearLayout pageLayoutParent;
        LinearLayout pageLayout;

        if (convertView == null) {
            pageLayout = new LinearLayout(activity);
            pageLayout.setOrientation(LinearLayout.VERTICAL);
            pageLayout.setGravity(Gravity.CENTER);
            pageLayout.setFocusable(true);
        } else {
            pageLayout = (LinearLayout) convertView;
            pageLayout.removeAllViews();
        }

        // The tag holds the cell views from this page layout's last bind; a new layout has none.
        View[] tag = (View[]) pageLayout.getTag();
        View[] cellViews = tag;
        View row;

        // A new array is made only when the page needs more cells than the tag holds; the loop
        // then copies the old cells over and creates any missing ones.
        if (cellViews == null || cellViews.length < cellNum) {
            cellViews = new View[cellNum];
        }
        for (int i = 0; i < cellViews.length; i++) {
            cellViews[i] = (tag != null && i < tag.length) ? tag[i] : null;

            if (cellViews[i] == null) {
                cellViews[i] = cellBinder.createCellView();
            }
            // Delete each view from its parent view group.
            if (cellViews[i].getParent() != null) {
                ((ViewGroup) cellViews[i].getParent()).removeView(cellViews[i]);
            }
        }

        pageLayout.setTag(cellViews);

        // With a fixed cell height each row gets cellHeight / rows pixels, otherwise rows share
        // the height by weight 1; columns follow the same rule with cellWidth.
        rowParams = (cellHeight > 0) ? new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, cellHeight / rows
        ) : new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f
        );
        childParams = (cellWidth > 0) ? new LinearLayout.LayoutParams(
                cellWidth / columns, LinearLayout.LayoutParams.WRAP_CONTENT
        ) : new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
        );

        SuggestionClickListener listener;
        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            row = new LinearLayout(activity);
            pageLayoutParent = (LinearLayout) row;
            pageLayoutParent.setOrientation(LinearLayout.HORIZONTAL);
            pageLayoutParent.setGravity(Gravity.CENTER);
            for (int colIndex = 0; colIndex < columns; colIndex++) {
                // At 2 rows by 3 columns, the cell at row 1, column 0 is index 3*1+0 = 3 with
                // orientation 0, but 2*0+1 = 1 with orientation 1.
                int cellIndex = (orientation == 0 ? (columns * rowIndex + colIndex) : (rows
                        * colIndex + rowIndex));
                // Absolute item index: page 2 with 6 cells per page starts at item 12.
                int topicIndex = position * cellNum + cellIndex;
                if (topicIndex < items.size()) {
                    listener = new SuggestionClickListener(this, topicIndex);
                    cellBinder.bindCell(cellViews[cellIndex], (String) items.get(topicIndex), listener);
                    cellBinder.onBindItem(cellViews[cellIndex], position);
                    cellViews[cellIndex].setVisibility(View.VISIBLE);
                } else {
                    // Cells past the last item are INVISIBLE rather than GONE, so they keep their
                    // space and the grid stays aligned.
                    cellViews[cellIndex].setVisibility(View.INVISIBLE);
                }

                pageLayoutParent.addView(cellViews[cellIndex], childParams);
            }
            pageLayout.addView(row, rowParams);
        }

        return pageLayout;
    }
}
