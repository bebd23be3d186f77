package com.baidu;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A proxy target holder backed by a ListActivity; the hosted MAListActivity reaches the list
 * through these methods.
 */
public interface IActivityProxy extends ProxyTargetHolder {
    /**
     * Each proxy method stands for the ListActivity method named like it without the proxy prefix.
     */
    ListAdapter proxyGetListAdapter();

    ListView proxyGetListView();

    long proxyGetSelectedItemId();

    int proxyGetSelectedItemPosition();

    void proxyOnListItemClick(ListView l, View v, int position, long id);

    void proxySetListAdapter(ListAdapter adapter);

    void proxySetSelection(int position);
}
