/*
 * Forwards a tap on one hot-word view to its container's listener, with the view and the text it
 * shows at that moment.
 */
package com.baidu.input.search;

import android.view.View;

class HotWordClickListener implements View.OnClickListener {
	final HotWordTextView wordView;
	final SearchHotWordsView hotWordsView;
	
	HotWordClickListener(SearchHotWordsView hotWordsView,HotWordTextView wordView) {
		this.hotWordsView = hotWordsView;
		this.wordView = wordView;
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored until a listener has been set on the container.
		if (hotWordsView.listener!=null) {
			hotWordsView.listener.onHotWordClick(wordView, wordView.getText().toString());
		}
	}
}
