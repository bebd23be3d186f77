/*
 * ListView that measures itself at the full height of its content rather than a bounded height, so
 * every row is laid out, for example inside a scroll view.
 */
package com.baidu.input.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SearchExtListView extends ListView {
	public SearchExtListView(Context context) {
		super(context);
	}

	public SearchExtListView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public SearchExtListView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two bits
		// hold the mode; AT_MOST lets the list stop at its rows' height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST); 
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
