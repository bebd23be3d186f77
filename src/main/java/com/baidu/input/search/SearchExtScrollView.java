/*
 * ScrollView that does not intercept touches above a set content offset, so views in that top
 * region keep their own gestures.
 */
package com.baidu.input.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SearchExtScrollView extends ScrollView {
	private int mPosition = 0;

	public SearchExtScrollView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	public SearchExtScrollView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public SearchExtScrollView(Context paramContext) {
		super(paramContext);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
		// mPosition is in content coordinates and getY in view coordinates; e.g. with mPosition
		// 300 and scrollY 100, touches with y below 200 go straight to the children.
		if (paramMotionEvent.getY() < mPosition - getScrollY()) {
			return false;
		}
		return super.onInterceptTouchEvent(paramMotionEvent);
	}
	
	public void setPosition(int pos) {
		mPosition = pos;
	}
}
