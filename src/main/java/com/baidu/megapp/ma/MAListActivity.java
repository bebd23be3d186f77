package com.baidu.megapp.ma;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.IActivityProxy;
import com.baidu.ProxyTargetHolder;

/**
 * The base of a plugin's list activity. ListActivityProxy hosts it; the list calls go to the
 * proxy's ListActivity.
 */
public class MAListActivity extends MAActivity {

    private IActivityProxy listProxy;

    @Override
    public void setActivityProxy(ProxyTargetHolder proxy) {
        super.setActivityProxy(proxy);
        listProxy = (IActivityProxy) proxy;
    }

    public ListAdapter getListAdapter() {
        return listProxy.proxyGetListAdapter();
    }

    public ListView getListView() {
        return listProxy.proxyGetListView();
    }

    public long getSelectedItemId() {
        return listProxy.proxyGetSelectedItemId();
    }

    public int getSelectedItemPosition() {
        return listProxy.proxyGetSelectedItemPosition();
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        listProxy.proxyOnListItemClick(l, v, position, id);
    }

    public void setListAdapter(ListAdapter adapter) {
        listProxy.proxySetListAdapter(adapter);
    }

    public void setSelection(int position) {
        listProxy.proxySetSelection(position);
    }
}
