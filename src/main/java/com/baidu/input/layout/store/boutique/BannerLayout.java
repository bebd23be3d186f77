package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Banner pages side by side, one view width each: they turn by themselves every delayMillis
 * while scrolling runs (BannerLayoutHandler), can be swiped, and a tap opens the page's item.
 */
public class BannerLayout extends ViewGroup
{
  final Handler handler = new BannerLayoutHandler(this);
  /** What of the message that turns the page; a new run of startScroll uses a new one. */
  int messageWhat;
  boolean running;
  int currentIndex;
  int previousIndex;
  long delayMillis = 4000;
  private Scroller scroller;
  private VelocityTracker velocityTracker;
  private float lastX;
  private float downX;
  private int touchSlop;
  private BannerPageListener pageListener;
  private BannerItemListener itemListener;

  public BannerLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    scroller = new Scroller(context);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setOnViewChangeListener(BannerPageListener listener)
  {
    pageListener = listener;
  }

  public void setOnItemClickListener(BannerItemListener listener)
  {
    itemListener = listener;
  }

  public boolean isScrolling()
  {
    return running;
  }

  public void startScroll()
  {
    // A second call while running does nothing, so one run posts only one first message.
    if (running)
      return;
    running = true;
    // Each run gets a new what; stopScroll removes messages of the current one only.
    messageWhat++;
    handler.sendEmptyMessageDelayed(messageWhat, delayMillis);
  }

  public void stopScroll()
  {
    running = false;
    handler.removeMessages(messageWhat);
  }

  public void onDestory()
  {
    stopScroll();
    // This also drops messages of other whats and posted callbacks, so nothing reaches the view
    // afterwards.
    handler.removeCallbacksAndMessages(null);
  }

  /** Turns smoothly to the given page and reports it. */
  void scrollToScreen(int index)
  {
    // With width 720, index 2 and scrollX 700, delta is 1440 - 700 = 740.
    int delta = index * getWidth() - getScrollX();
    if (delta != 0)
    {
      scroller.startScroll(getScrollX(), 0, delta, 0);
      invalidate();
    }
    // The index and the listener change at once, before the animation ends.
    currentIndex = index;
    if (pageListener != null)
      pageListener.onPageSelected(index);
  }

  /** Jumps back from the last page to the first one. */
  void snapToFirstScreen()
  {
    scroller.abortAnimation();
    scrollTo(0, 0);
    currentIndex = 0;
    if (pageListener != null)
      pageListener.onPageSelected(0);
  }

  @Override
  public void computeScroll()
  {
    if (scroller.computeScrollOffset())
    {
      scrollTo(scroller.getCurrX(), scroller.getCurrY());
      // This keeps computeScroll running every frame until the scroller finishes.
      postInvalidate();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    for (int i = 0; i < getChildCount(); i++)
      getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
    // A new width keeps the current page in view: page 2 at width 800 scrolls to 1600.
    scrollTo(currentIndex * MeasureSpec.getSize(widthMeasureSpec), 0);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    int childLeft = 0;
    for (int i = 0; i < getChildCount(); i++)
    {
      View child = getChildAt(i);
      // Children sit side by side from x 0, so page i starts at i times the width when every child
      // is as wide as the view.
      child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
      childLeft += child.getMeasuredWidth();
    }
  }

  /**
   * A drag moves the pages and a release turns to the nearest one, or to the next one on a
   * fling; a touch that barely moved is a tap on the current page.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    float x = event.getX();
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      if (!scroller.isFinished())
        scroller.abortAnimation();
      velocityTracker = VelocityTracker.obtain();
      velocityTracker.addMovement(event);
      lastX = downX = x;
      break;
    case MotionEvent.ACTION_MOVE:
      if (velocityTracker != null)
        velocityTracker.addMovement(event);
      // A finger moving left gives a positive delta and scrolls towards later pages.
      int deltaX = (int) (lastX - x);
      // Dragging is clamped between the first and the last page; with no children maxX is 0.
      int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
      scrollTo(Math.max(0, Math.min(maxX, getScrollX() + deltaX)), 0);
      lastX = x;
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      int velocityX = 0;
      if (velocityTracker != null)
      {
        velocityTracker.addMovement(event);
        velocityTracker.computeCurrentVelocity(1000);
        velocityX = (int) velocityTracker.getXVelocity();
        velocityTracker.recycle();
        velocityTracker = null;
      }
      // With no pages or no width there is nothing to turn to, and the division below would divide
      // by zero.
      if (getChildCount() == 0 || getWidth() == 0)
        break;
      // Only horizontal movement is measured, and a cancel never counts as a tap.
      if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(x - downX) < touchSlop)
      {
        scrollToScreen(currentIndex);
        if (itemListener != null)
          itemListener.onItemClick(currentIndex, getChildAt(currentIndex));
        break;
      }
      // This picks the nearest page by rounding: width 720 and scrollX 1100 give (1100 + 360) /
      // 720 = 2.
      int target = (getScrollX() + getWidth() / 2) / getWidth();
      // Velocity is in pixels per second. A fling faster than 600 overrides the nearest page, and
      // a positive one (finger to the right) goes back a page.
      if (velocityX > 600 && currentIndex > 0)
        target = currentIndex - 1;
      else if (velocityX < -600 && currentIndex < getChildCount() - 1)
        target = currentIndex + 1;
      previousIndex = currentIndex;
      // The min keeps the target within the last page.
      scrollToScreen(Math.min(target, getChildCount() - 1));
      break;
    }
    return true;
  }
}
