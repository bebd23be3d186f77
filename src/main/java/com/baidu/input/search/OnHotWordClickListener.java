package com.baidu.input.search;

import android.view.View;

/**
 * Receives taps on hot words, where word is the cell's text at click time.
 */
public interface OnHotWordClickListener {
	//click event with the clicked view and its text
	void onHotWordClick(View wordView,String word);	
}
