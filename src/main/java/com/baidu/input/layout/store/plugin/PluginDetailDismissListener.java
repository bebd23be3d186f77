/*
 * Forwards the dismissal of a PopupWindow to the detail view's onDismiss. The list view passed in
 * is only stored and is not read here.
 */
package com.baidu.input.layout.store.plugin;

import android.widget.PopupWindow;

class PluginDetailDismissListener
implements PopupWindow.OnDismissListener {

    final PluginStoreListView listView;
    final PluginDetailView detailView;

    PluginDetailDismissListener(PluginStoreListView storeListView, PluginDetailView detailView) {
        this.listView = storeListView;
        this.detailView = detailView;
    }

    @Override
    public void onDismiss() {
        detailView.onDismiss();
    }
}
