/*
 * Applies network results to a PluginStoreListView on its Looper thread, chosen by msg.what: 0
 * appends a parsed page, 1 reports a load failure, 2 shows a toast and 3 re-enables the uninstall
 * button. It reads and changes the list view's fields directly, so a page must be in
 * parsedPluginList before message 0 is sent.
 */
package com.baidu.input.layout.store.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.input.layout.store.boutique.BoutiqueButton;
import com.baidu.input_epd.R;

class PluginStoreHandler extends Handler {

    final PluginStoreListView storeListView;
    
    PluginStoreHandler(PluginStoreListView storeListView) {
        super();
        this.storeListView = storeListView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what)
        {
        case 0:
            // The footer button comes back and its progress hides even when the page below is
            // empty or the guard fails.
            storeListView.footerButton.setVisibility(View.VISIBLE);
            storeListView.footerProgress.setVisibility(View.INVISIBLE);
    
            if (storeListView.listAdapter != null && storeListView.parsedPluginList != null && storeListView.parsedPluginList.size() > 0
                    && storeListView.pluginList != null && storeListView.rootContainer != null)
            {
                // currentPage advances only for a non-empty page. parsedPluginList is emptied
                // after its items are copied, so the next page starts from nothing.
                storeListView.currentPage++;
                storeListView.pluginList.addAll(storeListView.parsedPluginList);
                if(storeListView.hasLastPage) {
                    storeListView.loadInstalledPlugins();
                }
                storeListView.parsedPluginList.clear();

                // The boutique header is added at most once. On first use it is added before
                // setAdapter, an order that ListView on older Android versions requires.
                if(storeListView.showAppRecommend && storeListView.boutiqueButton == null)
                {
                    LayoutInflater inflator = (LayoutInflater) storeListView.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View boutiqueView = inflator.inflate(R.layout.boutique_button, null);
                    storeListView.boutiqueButton = (BoutiqueButton) boutiqueView.findViewById(R.id.boutique);
                    storeListView.addHeaderView(boutiqueView);
                }

                if(storeListView.getAdapter() == null) {
                    storeListView.setAdapter(storeListView.listAdapter);
                }
                // After the refresh, the container behind the list takes the colour the next row
                // would have. With 7 items the next index is 7, which is odd, so list_odd is used.
                storeListView.listAdapter.notifyDataSetChanged();
                //set split line color
                storeListView.rootContainer.setBackgroundColor(((storeListView.pluginList.size() % 2)
                        == 0) ? storeListView.getResources().getColor(
                                R.color.list_even) : storeListView.getResources().getColor(
                                        R.color.list_odd));

                if (storeListView.hasLastPage && storeListView.footerView != null)
                {
                    storeListView.footerView.setVisibility(View.GONE);
                } else
                {
                    storeListView.footerView.setVisibility(View.VISIBLE);
                }
                if (storeListView.errorHintView != null)
                {
                    storeListView.errorHintView.setVisibility(View.GONE);
                }
            }
            break;
        case 1:
            // If rows are already shown, a dialog reports the error and keeps them. With none, the
            // error view replaces the list.
            if (storeListView.pluginList != null && storeListView.pluginList.size() > 0)
            {
                storeListView.showNetworkErrorDialog();
            } else
            {
                storeListView.showNetErrorView();
                storeListView.errorHintView.setVisibility(View.VISIBLE);
            }
            break;
        case 2:
            if (msg.obj != null && msg.obj instanceof String)
            {
                String str = (String) msg.obj;
                storeListView.showToast(str);
            }
            break;
        case 3:
            storeListView.setUninstallBtnEnable(true);
            break;
        }
    }
    
}
