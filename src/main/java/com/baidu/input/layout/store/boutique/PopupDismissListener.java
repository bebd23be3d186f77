/*
 * Passes a popup window's dismissal on to the detail view of the owning BoutiqueStoreListView,
 * which must already be set when the popup closes.
 */
package com.baidu.input.layout.store.boutique;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener
{
	final BoutiqueStoreListView listView;

	PopupDismissListener(BoutiqueStoreListView listView)
	{
		super();
		this.listView = listView;
	}

	@Override
	public void onDismiss()
	{
		listView.detailView.onDismiss();
	}
}
