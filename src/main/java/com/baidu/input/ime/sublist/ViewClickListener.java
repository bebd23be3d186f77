/*
 * Turns a tap into an item index from the saved down x, highlights that cell and reports it to the
 * item click listener.
 */
package com.baidu.input.ime.sublist;

import android.view.View;

class ViewClickListener implements View.OnClickListener {
	final HorizontalScrollSublist sublist;

	ViewClickListener(HorizontalScrollSublist sublist) {
		this.sublist = sublist;
	}

	@Override
	public void onClick(View arg0) {
		// x 250 with itemWidth 100 gives index 2.
		int position = sublist.clickX / sublist.sublistView.itemWidth;
		sublist.setSelectIndex(position);
		
		if(sublist.onItemClickListener != null){
			 sublist.onItemClickListener.onItemClick(position, sublist.sublistView.itemBitmaps);
		}
	}
}
