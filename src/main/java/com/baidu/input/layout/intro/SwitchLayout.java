/*
 * Lays its children side by side horizontally and pages between them, each page one view width
 * wide, by touch drags and animated snaps. onMeasure measures every child with the parent's specs
 * and scrolls to currentScreen times the width, and onLayout places visible children left to
 * right. onTouchEvent follows drags with scrollBy. On release it picks a target page from fling
 * velocity or from the nearest page and calls snapToScreen. snapToScreen starts the Scroller,
 * updates currentScreen and notifies the listener, and computeScroll then moves the view frame by
 * frame until the animation ends.
 */
package com.baidu.input.layout.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 新手引导页面切换布局, 自定义ViewGroup，实现Scroller的滚动效果 
 * 
 */

public class SwitchLayout extends ViewGroup {

	private Scroller scroller;														// Scroller 滚动类
	private VelocityTracker velocityTracker;										// VelocityTracker 捕获手势
	private int currentScreen;														// 当前展示的view的索引
	private float lastX;															// 记录滚动的X坐标
	private OnViewChangeListener listener;											// 切换监听

	public SwitchLayout(Context context) {
		super(context);
		init(context);
	}

	public SwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitchLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化
	 */
	private void init(Context context) {
		currentScreen = 0;
		scroller = new Scroller(context);
	}

	/**
	 * 计算滑动到哪个屏幕
	 */
	private void snapToNearestScreen() {
		int screenWidth = getWidth();
		int currentScrollX = getScrollX();
		// Adding half a width rounds to the nearest page: with width 480, scrollX 300 gives
		// (300+240)/480 = 1, while scrollX 200 gives 440/480 = 0.
		int diff = currentScrollX + (screenWidth / 2) ;
		int whichScreen = diff / screenWidth;
		snapToScreen(whichScreen);
	}

	/**
	 * 滚动未结束时更新位置并重绘
	 */
	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the animation runs; postInvalidate causes another
		// draw, which calls computeScroll again, so the loop continues until the Scroller
		// finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are only repositioned when the bounds change; GONE children take no horizontal
		// space, so later pages shift left.
		if (changed) {
			int childLeft = 0;
			final int childCount = getChildCount();
			for (int i=0; i<childCount; i++) {
				final View childView = getChildAt(i);
				if (childView.getVisibility() != View.GONE) {
					final int childWidth = childView.getMeasuredWidth();
					childView.layout(childLeft, 0, childLeft+childWidth, childView.getMeasuredHeight());
					childLeft += childWidth;
				}
			}
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);

		final int count = getChildCount();
		for (int i=0; i<count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-applies the scroll offset so the current page stays in view after the width changes.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float currentX = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The tracker is created once per gesture here and recycled on ACTION_UP, so only the
			// first DOWN event is added to it.
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
				velocityTracker.addMovement(event);
			}
			// Touching during a snap stops the animation where it is, so the drag continues from
			// that position.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = currentX;
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaX is positive when the finger moves left, which scrolls toward the next page;
			// lastX only advances when the move is applied, so a blocked drag keeps measuring from
			// the last applied point.
			int deltaX = (int) (lastX - currentX);
			if (canScroll(deltaX)) {
				if (velocityTracker != null) {
					velocityTracker.addMovement(event);
				}
				lastX = currentX;
				scrollBy(deltaX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			int velocityX = 0;
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
				// Velocity is in pixels per second; a positive value means the finger moved right,
				// so above 600 it goes back one page and below -600 forward one, within the child
				// range.
				velocityTracker.computeCurrentVelocity(1000);
				velocityX = (int) velocityTracker.getXVelocity();
			}
			if (velocityX > 600 && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -600 && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			}else if(velocityX != 0 || currentScreen != getChildCount() - 1){
				snapToNearestScreen();
			}
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		return true;
	}

	/**
	 * 是否能够滚动
	 */
	private boolean canScroll(int deltaX){
		// Blocks a drag further left at or before the first page and further right at or past the
		// start of the last page, which is (childCount - 1) * width.
		if( (getScrollX() <= 0 && deltaX < 0)
				|| (getScrollX() >= (getChildCount() -1) * getWidth() && deltaX > 0)){
			return false;
		}
		return true;
	}
	public void setOnViewChangeListener(OnViewChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 滚动到指定的屏幕区域
	 * 
	 * @param whichScreen
	 *            指定的屏幕区域索引
	 */
	public void snapToScreen(int whichScreen) {
		// Does nothing when already at the target, so the listener is not called then;
		// currentScreen changes when the animation starts, not when it ends.
		if (getScrollX() != (whichScreen * getWidth())) {
			int delta = whichScreen * getWidth() - getScrollX();
			scroller.startScroll(getScrollX(), 0, delta, 0);
			currentScreen = whichScreen;
			invalidate();
			
			if(listener != null){
				listener.onViewChanged(whichScreen);
				
			}
		}

	}

}
