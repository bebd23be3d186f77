/*
 * Applies background load results to a BoutiqueStoreListView on the thread that created this
 * handler. Message 0 appends the fetched page and updates the footer. Message 1 hides the banner
 * and shows either the no-network or the network-error view. Message 2 shows its String payload as
 * a toast.
 */
package com.baidu.input.layout.store.boutique;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.input_epd.R;

class BoutiqueListHandler extends Handler
{
	final BoutiqueStoreListView listView;

	BoutiqueListHandler(BoutiqueStoreListView view)
	{
		super();
		this.listView = view;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 0:
			listView.footerButton.setVisibility(View.VISIBLE);
			listView.footerProgress.setVisibility(View.INVISIBLE);
			if(listView.adapter != null && listView.validItems != null && listView.validItems.size() > 0 && listView.items != null && listView.rootContainer != null)
			{
				// The page index advances only when a non-empty batch is appended, and validItems
				// is cleared so the same batch is never added twice.
				listView.pageIndex++;
				listView.items.addAll(listView.validItems);
				listView.validItems.clear();
				listView.adapter.notifyDataSetChanged();
				if(listView.loadingDialog != null)
				{
					listView.loadingDialog.dismiss();
				}
				// The root background follows the parity of the next row, e.g. with 5 items the
				// odd color continues the alternation below the last row.
				listView.rootContainer.setBackgroundColor(listView.items.size() % 2 == 0 ? listView.getResources().getColor(R.color.list_even) : listView.getResources().getColor(R.color.list_odd));
				if(listView.lastPage && listView.footerView != null)
				{
					listView.footerView.setVisibility(View.GONE);
				}
				else
				{
					listView.footerView.setVisibility(View.VISIBLE);
				}
			}
			if(listView.errorHintView != null)
			{
				listView.errorHintView.setVisibility(View.GONE);
			}
			break;
		case 1:
			if(listView.banner != null)
			{
				listView.banner.setVisibility(View.GONE);
				listView.banner.stopScroll();
			}
			// With nothing loaded yet the no-network view replaces the list; otherwise the loaded
			// items stay visible and only an error is shown.
			if(listView.items == null || listView.items.size() <= 0)
			{
				listView.showNoNetwork();
				listView.errorHintView.setVisibility(View.VISIBLE);
			}
			else
			{
				listView.showNetworkError();
			}
			break;
		case 2:
			if(msg.obj != null && msg.obj instanceof String)
			{
				listView.showToast((String) msg.obj);
			}
			break;
		default:
			break;
		}
	}
}
