/*
 * Maps a long press to an item index from the saved down x, vibrates for 50 ms, then reports the
 * index to the item long-click listener.
 */
package com.baidu.input.ime.sublist;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

class ViewLongClickListener implements View.OnLongClickListener{
	final HorizontalScrollSublist	sublist;
	ViewLongClickListener(HorizontalScrollSublist sublist) {
		this.sublist = sublist;
	}

	@Override
	public boolean onLongClick(View v) {
		int position = sublist.clickX / sublist.sublistView.itemWidth;
		Vibrator vibrator = (Vibrator) sublist.mContext.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(50);
		if(sublist.onItemLongClickListener != null){
			sublist.onItemLongClickListener.onItemLongClick(position, sublist.sublistView.itemBitmaps);
		}
		// Returning true consumes the long press, so the click listener does not also fire for it.
		return true;
	}
}
