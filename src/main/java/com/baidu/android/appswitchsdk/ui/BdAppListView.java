/*
 * Shows the app list with a cap on its visible height. When items plus header views exceed the
 * cap, setAdapter fixes the view's height to that many rows, measured from the first row.
 * setSelection is redirected to the wrapped BdAppListAdapter, so it marks the checked row instead
 * of scrolling.
 */
package com.baidu.android.appswitchsdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 类说明
 * 适配弹出框显示的列表
 */
public class BdAppListView extends ListView {
    private static final int MAX_LIST_ITEM_COUNT = 4;
    private int mMaxListItemCount = MAX_LIST_ITEM_COUNT;

    public BdAppListView(Context context) {
        super(context);
    }

    public BdAppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BdAppListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        super.addHeaderView(v, data, isSelectable);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // For example 6 apps plus 1 header against a cap of 4 gives 7 > 4, so the height becomes 4
        // times the first row's height; with 4 or fewer in total nothing changes.
        final int headCount = adapter.getCount() + getHeaderViewsCount();
        if (headCount > mMaxListItemCount) {
            View view = adapter.getView(0, null, this);
            // Zero specs are UNSPECIFIED, so the row reports its natural height.
            view.measure(0, 0);
            int height = view.getMeasuredHeight() * mMaxListItemCount;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            this.setLayoutParams(params);
        }
    }

    public void setMaxListItem(int maxItem) {
        // Can only lower the cap below 4, and larger values are ignored. It affects only later
        // setAdapter calls.
        if (maxItem < MAX_LIST_ITEM_COUNT) {
            mMaxListItemCount = maxItem;
        }
    }

    @Override
    public void setSelection(int position) {
        ListAdapter adapter = this.getAdapter();
        // Handles only a header-wrapped adapter. The position is passed on unchanged, and
        // super.setSelection is never called.
        if (adapter instanceof HeaderViewListAdapter) {
            BdAppListAdapter listAdapter = (BdAppListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            listAdapter.setSelection(position);
        }
    }

    public void setSelectionToHeader() {
        setSelection(-1);
    }
}
