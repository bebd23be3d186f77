/*
 * A horizontally paging AdapterView that shows one adapter view per page and moves between pages
 * by scrolling its own content; page i is placed at x = i * pageWidth and centred inside that
 * page. Touch events drive scrollBy, and on release settleScroll animates the Scroller to a whole
 * page, or to a fling target kept within the neighbouring pages; computeScroll feeds each Scroller
 * step back into scrollTo. onScrollChanged turns scrollX into the fractional currentPosition,
 * reports page changes to the item-selected listener and calls layoutChildren, which keeps only
 * the one or two pages overlapping the viewport attached. Child views live in a two-slot weak
 * cache chosen by position parity, which also hands a view back to the adapter for reuse.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.lang.ref.WeakReference;

public class PageGalleryView extends AdapterView {
    /**
     * Two slots chosen by position % 2. Weak references mean the cache alone does not keep a view
     * alive.
     */
    private WeakReference[] cachedViews;
    /**
     * Position last stored in each slot; a lookup hits only when it matches.
     */
    int[] cachedPositions;
    private PageGalleryObserver adapterObserver;
    private int width;
    private int height;
    private int pageWidth;
    private int pageHeight;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;
    private VelocityTracker velocityTracker;
    private Scroller scroller;
    private BaseAdapter adapter;
    /**
     * Positions currently laid out. onLayout resets both to -1 to force layoutChildren to rebuild.
     */
    int firstVisible;
    int lastVisible;
    /**
     * scrollX divided by pageWidth, for example 1.5 when halfway between pages 1 and 2.
     */
    private float currentPosition;
    private OnItemSelectedListener itemSelectedListener;
    private ViewGroup.LayoutParams defaultLayoutParams;

    public PageGalleryView(Context context) {
        super(context);
        this.cachedViews = new WeakReference[2];
        this.cachedPositions = new int[2];
        this.defaultLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.currentPosition = 0.0f;
        this.scroller = new Scroller(context);
    }

    public PageGalleryView(Context context, AttributeSet attr) {
        super(context, attr);
        this.cachedViews = new WeakReference[2];
        this.cachedPositions = new int[2];
        this.defaultLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.currentPosition = 0.0f;
        this.scroller = new Scroller(context);
    }

    private void cacheView(int position, View view) {
        int idx = this.cacheSlotFor(position);
        this.cachedPositions[idx] = position;
        this.cachedViews[idx] = new WeakReference(view);
    }

    private int cacheSlotFor(int position) {
        // Adjacent positions always use different slots, so the two visible pages never evict each
        // other; positions 3 and 4 use slots 1 and 0.
        return position % 2;
    }

    private View getCachedView(int idx) {
        return this.cachedViews[idx] == null ? null : (View) this.cachedViews[idx].get();
    }

    /**
     * Null when the slot holds a different position or its view has been collected.
     */
    private View findCachedView(int position) {
        int idx = this.cacheSlotFor(position);
        return this.cachedPositions[idx] == position ? this.getCachedView(idx) : null;
    }

    /**
     * Does nothing until there is an adapter with items and a positive page size. The visible
     * range is the floor and ceiling of currentPosition, clamped to the adapter: at 1.5 pages 1
     * and 2 are shown, and at exactly 2.0 only page 2. Cached views outside that range are
     * detached. Each visible page then comes from the cache or the adapter, is attached if needed,
     * measured AT_MOST the page size and placed.
     */
    final void layoutChildren() {
        int first, last;
//判断adapter是否有效
        if (this.adapter == null
                || this.adapter.getCount() == 0
                || this.pageWidth <= 0
                || this.pageHeight <= 0)
            return;
//获得第一个元素，currentPosition代表当前左索引
        first = currentPosition > 0f ? (int) Math.floor(this.currentPosition) : 0;
        last = this.currentPosition < this.adapter.getCount() - 1 ? (int) Math.ceil(this.currentPosition) : this.adapter.getCount() - 1;

        // An unchanged range means the children are already in place; onLayout clears the range to
        // get past this check.
        if (first == this.firstVisible && last == this.lastVisible)
            return;
        this.firstVisible = first;
        this.lastVisible = last;
//从缓存中删除掉多余的view

        int viewPos;
        for (int i = 0; i < 2; ++i) {
            View view = this.getCachedView(i);
            viewPos = this.cachedPositions[i];
            // Only views that are still attached and fall outside the new range are removed, and
            // they stay in the cache.
            if (view != null && (viewPos < this.firstVisible || viewPos > this.lastVisible)
                    && view.getParent() != null)
                this.removeViewInLayout(view);
        }
//获取可见的view
        for (int i = first; i <= last; ++i) {
            View view = this.findCachedView(i);
            if (view == null) {
                // On a cache miss, the slot's older view is passed as convertView so the adapter
                // can rebind it; the slot is then overwritten.
                view = this.adapter.getView(i, this.getCachedView(this.cacheSlotFor(i)), this);
                cacheView(i, view);
            }
            if (view.getParent() == null)
                this.addViewInLayout(view, -1, this.defaultLayoutParams);

            view.measure(MeasureSpec.makeMeasureSpec(this.pageWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(this.pageHeight, MeasureSpec.AT_MOST));
            // The child is centred in its page: page 2 with 300-wide pages and a 200-wide child
            // starts at x 2*300 + 50 = 650.
            viewPos = i * this.pageWidth + (this.pageWidth - view.getMeasuredWidth()) / 2;
            int posY = (this.pageHeight - view.getMeasuredHeight()) / 2;
            view.layout(viewPos, posY, viewPos + view.getMeasuredWidth(), posY + view.getMeasuredHeight());
        }
    }

    /**
     * Called on up or cancel. Without a fast fling, it snaps to the nearest page: currentPosition
     * 1.4 gives a target of 1 * pageWidth. Above 160dp per second, the Scroller predicts where the
     * fling would end and that page is clamped to the floor..ceil range around currentPosition, so
     * from 1.4 a fling ending at 4.2 still stops at page 2. The tracker is recycled, and a 400 ms
     * startScroll runs to the target.
     */
    private void settleScroll() {
        int i = Math.round(this.currentPosition) * this.pageWidth;
        if (this.velocityTracker != null) {
            this.velocityTracker.computeCurrentVelocity(1000);
            if (Math.abs(this.velocityTracker.getXVelocity()) > TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160.0f, this.getResources().getDisplayMetrics())) {
                int maxScrollX = this.adapter == null ? 0 : (this.adapter.getCount() - 1) * this.pageWidth;
                // Velocity is negated because a leftward finger motion increases scrollX. The
                // fling is bounded by 0 and the last page.
                this.scroller.fling(this.getScrollX(), 0, (int) -this.velocityTracker.getXVelocity(), 0, 0, maxScrollX, 0, 0);

                float finalPosition = (float) this.scroller.getFinalX() / this.pageWidth;
                maxScrollX = this.currentPosition > 0.0f ? (int) Math.floor(this.currentPosition) : 0;
                int j = this.adapter == null ? 0 : this.currentPosition < this.adapter.getCount() - 1 ? (int) Math.ceil(this.currentPosition) : this.adapter.getCount() - 1;
                float f = finalPosition > j ? j : finalPosition;
                maxScrollX = f < maxScrollX ? maxScrollX : Math.round(f);
                i = maxScrollX * this.pageWidth;
                // The fling only predicts an end point; it is aborted and replaced by the
                // startScroll below.
                this.scroller.abortAnimation();
            }
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
        this.scroller.startScroll(this.getScrollX(), this.getScrollY(), i - this.getScrollX(), 0, 400);
        this.postInvalidate();
    }

    /**
     * Applies each Scroller step through scrollTo, which clamps it, and polls again every 10 ms
     * until the animation finishes.
     */
    public void computeScroll() {
        if (this.scroller.computeScrollOffset()) {
            this.scrollTo(this.scroller.getCurrX(), 0);
            this.postInvalidateDelayed(10);
        }
    }

    /**
     * Consumes every event and feeds each one to the velocity tracker. Dragging moves the content
     * by the change in x since the previous event. Until the finger has travelled more than 4dp
     * from the down point, events also go to the children through normal dispatch. The first event
     * past that threshold is sent to the touched visible child as a cancel, and from then on
     * children get no events for the rest of the gesture.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int i;

        if (this.velocityTracker == null)
            this.velocityTracker = VelocityTracker.obtain();

        this.velocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            // Down (0): remember the origin and stop any running animation so the page follows the
            // finger.
            case 0:
                this.downX = ev.getX();
                this.downY = ev.getY();
                this.moved = false;
                if (!this.scroller.isFinished()) this.scroller.abortAnimation();
                break;
            // Up (1) or cancel (3): apply the last delta, then settle on a page.
            case 1:
            case 3:
                this.scrollBy((int) (this.lastX - ev.getX()), 0);
                this.settleScroll();
                break;
            case 2:
                this.scrollBy((int) (this.lastX - ev.getX()), 0);
                break;
        }

        // Stored after the switch, so the deltas above are measured from the previous event.
        this.lastX = ev.getX();
        this.lastY = ev.getY();
        if (!this.moved)
            if (Math.hypot(this.lastX - this.downX, this.lastY - this.downY) > (double) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, this.getResources().getDisplayMetrics())) {
                this.moved = true;
                i = ev.getAction();
                // Temporarily rewritten to ACTION_CANCEL (3) and restored afterwards, so the event
                // keeps its real action once dispatch returns.
                ev.setAction(3);
                int j = this.currentPosition > 0.0f ? (int) Math.floor(this.currentPosition) : 0;
                // Without an adapter there are no children to cancel.
                int k = this.adapter == null ? -1 : this.currentPosition < this.adapter.getCount() - 1 ? (int) Math.ceil(this.currentPosition) : this.adapter.getCount() - 1;
                for (int m = j; m <= k; ++m) {
                    View view = this.findCachedView(m);
                    // Children are laid out in content coordinates, so the scroll is added to the
                    // touch point.
                    if (view != null && this.lastX + this.getScrollX() >= view.getLeft() && this.lastX + this.getScrollX() <= view.getRight()
                            && this.lastY >= view.getTop() && this.lastY <= view.getBottom()) {
                        // The second offsetLocation undoes this one, so the event's location is
                        // unchanged after the child sees it.
                        ev.offsetLocation(this.getScrollX() - view.getLeft(), -view.getTop());
                        view.dispatchTouchEvent(ev);
                        ev.offsetLocation(view.getLeft() - this.getScrollX(), view.getTop());
                    }
                }

                ev.setAction(i);
            } else
                super.dispatchTouchEvent(ev);
        // Returning true for every event keeps the whole gesture coming to this view.
        return true;
    }

    public BaseAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * The page nearest the current scroll, or null if that page is not cached.
     */
    public View getSelectedView() {
        return this.findCachedView(Math.round(this.currentPosition));
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            this.width = right - left;
            this.height = bottom - top;
            // Page size is the view size minus padding, recomputed only when the layout reports a
            // change.
            this.pageWidth = this.width - this.getPaddingLeft() - this.getPaddingRight();
            this.pageHeight = this.height - this.getPaddingTop() - this.getPaddingBottom();
            // -1 forces layoutChildren past its unchanged-range check, so pages are re-measured at
            // the new size.
            this.firstVisible = -1;
            this.lastVisible = -1;
            this.layoutChildren();
        }
    }

    /**
     * Runs for every scroll step, including animation steps. The listener is called when the
     * rounded position changes, passing the cached view, which may be null; with 300-wide pages,
     * crossing scrollX 450 moves from page 1 to page 2.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.pageWidth > 0 && this.pageHeight > 0) {
            float crtPos = (float) l / this.pageWidth;
            int pos = Math.round(crtPos);
            if (pos != Math.round(this.currentPosition) && this.itemSelectedListener != null)
                this.itemSelectedListener.onItemSelected(this, this.findCachedView(pos), pos, this.adapter == null ? (long) pos : this.adapter.getItemId(pos));
            this.currentPosition = crtPos;
            this.layoutChildren();
        }
    }

    public void scrollBy(int x, int y) {
        // The y offset is ignored, since content only scrolls horizontally.
        this.scrollTo(this.getScrollX() + x, 0);
    }

    public void scrollTo(int x, int y) {
        // Clamps to 0..(count-1)*pageWidth: 5 items of 300 px give a limit of 1200, and without an
        // adapter the gallery stays at 0.
        int maxScrollX = this.adapter == null ? 0 : (this.adapter.getCount() - 1) * this.pageWidth;
        int target = x > maxScrollX ? maxScrollX : x;
        super.scrollTo(target < 0 ? 0 : target, 0);
    }

    public void setAdapter(Adapter adapter) {
        // Any adapter passed here must be a BaseAdapter; otherwise the cast throws
        // ClassCastException.
        this.setAdapter((BaseAdapter) adapter);
    }

    public void setAdapter(BaseAdapter adapter) {
        // The observer is kept registered only with the current adapter.
        if (this.adapterObserver != null && this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.adapterObserver);
        this.adapter = adapter;
        if (this.adapterObserver == null)
            this.adapterObserver = new PageGalleryObserver(this);
        if (this.adapter != null)
            this.adapter.registerDataSetObserver(this.adapterObserver);
        // The new adapter starts on its first page; the old adapter's views are dropped and not
        // offered to it for reuse.
        this.removeAllViewsInLayout();
        // Only the view slots are cleared. cachedPositions keep their old values, but lookups
        // still miss because getCachedView returns null.
        this.cachedViews[0] = this.cachedViews[1] = null;
        this.scrollTo(0, 0);
        // Calls the observer's onChanged directly instead of waiting for the new adapter to send a
        // notification.
        this.adapterObserver.onChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setSelection(int position) {
        // Jumps without animation and is clamped by scrollTo. Before the first layout pageWidth is
        // 0, so this scrolls to 0.
        this.scrollTo(this.pageWidth * position, 0);
    }
}
