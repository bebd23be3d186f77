/*
 * Implements a drag-to-reorder list: a ListView shows the shared items, and a floating copy of the
 * pressed row follows the finger during a drag. dispatchTouchEvent records each Y position, and a
 * row's onTouch callback starts the drag. Movement swaps neighbouring entries in items and can
 * schedule AutoScrollTask. Release or cancel ends the drag and calls refresh on the chosen
 * SortDataSource, which acts on the new order. That source also builds items, so loadItems has to
 * run before the adapter is created.
 */
package com.baidu;

import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.input_epd.R;

import java.util.ArrayList;

public final class DragSortLayout extends RelativeLayout implements View.OnTouchListener, SortDataSource {
    /**
     * Chosen once in the constructor; loadItems and refresh forward to it.
     */
    private final SortDataSource source;
    private SortDataSource pluginSource;
    private SortDataSource selectorSource;
    private boolean touching;
    /**
     * Package-private so AutoScrollTask can read dragging and dragPosition and reset scrolling.
     */
    boolean dragging;
    int dragPosition;
    boolean scrolling;
    /**
     * Latest Y in this layout's coordinates; downY and itemTop capture the finger and row top when
     * the drag starts.
     */
    private int touchY;
    private int downY;
    private int itemTop;
    GridAdapter adapter;
    SortListAdapter renderer;
    ListView listView;
    private RelativeLayout floatLayout;
    private FrameLayout floatContainer;
    private View floatView;
    /**
     * Replaced by the source's loadItems, and shared with the adapter and the sources.
     */
    ArrayList items;

    public static DragSortLayout createSelector(EmojiPage emojiPage) {
        return new DragSortLayout(emojiPage, true);
    }

    public static DragSortLayout createPlugin(EmojiPage emojiPage) {
        return new DragSortLayout(emojiPage, false);
    }

    public DragSortLayout(EmojiPage emojiPage, boolean is_selector) {
        super(emojiPage.getActivity());
        this.touching = false;
        this.dragging = false;
        this.scrolling = false;
        this.pluginSource = new PluginListSource(this);
        this.selectorSource = new SelectorListSource(this);
        if (is_selector) {
            this.source = this.selectorSource;
        } else {
            this.source = this.pluginSource;
        }
        // Must come before the GridAdapter is built, because the adapter receives the items
        // reference at that point.
        this.loadItems();
        this.renderer = new SortListAdapter(this.getContext(), this, is_selector);
        this.renderer.setHighlightPosition(3);
        this.adapter = new GridAdapter(this.getContext(), this.renderer, this.items);
        this.listView = new ListView(this.getContext());
        this.listView.setFocusable(false);
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setAdapter(this.adapter);
        this.listView.setAnimationCacheEnabled(false);
        this.listView.setBackgroundColor(-1315859);
        this.listView.setCacheColorHint(-1315859);
        this.listView.setDividerHeight(0);
        this.addView(this.listView, new RelativeLayout.LayoutParams(-1, -1));
        this.floatLayout = (RelativeLayout)LayoutInflater.from(this.getContext()).inflate(R.layout.cand_sort_halo, null);
        // 8 is View.GONE: the float stays hidden until startDrag makes it visible with 0.
        this.floatLayout.setVisibility(8);
        this.floatContainer =
                (FrameLayout)this.floatLayout.findViewById(R.id.container);
        this.floatView = this.renderer.createItemView();
        this.floatContainer.addView(this.floatView, new FrameLayout.LayoutParams(-1, -2));
        this.addView(this.floatLayout, new RelativeLayout.LayoutParams(-1, -2));
        this.setGravity(48);
    }

    private void startDrag(int position) {
        // ACTION_DOWN in dispatchTouchEvent sets touching before the children see the event, so a
        // drag starts only during a press, and any repeat onTouch calls are ignored while
        // dragging.
        if (this.touching && !this.dragging) {
            this.dragging = true;
            this.dragPosition = position;
            this.renderer.bindItem(this.floatView, (ResourceItem) this.items.get(position));
            this.floatLayout.setVisibility(0);
            this.downY = this.touchY;
            // getChildAt takes an index relative to the first visible row, not the adapter
            // position.
            this.itemTop = this.listView.getChildAt(position - this.listView.getFirstVisiblePosition()).getTop();
            ((RelativeLayout.LayoutParams) this.floatLayout.getLayoutParams()).setMargins(0, this.itemTop - this.floatContainer.getPaddingTop(), 0, 0);
            this.renderer.setDimmedPosition(position);
            this.adapter.notifyDataSetChanged();
            ((Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50L);
        }
    }

    private void moveDrag() {
        if (this.dragging) {
            // Float top follows the finger's offset from the press: itemTop 120, downY 130 and
            // touchY 190 give 180.
            int floatTop = this.touchY - this.downY + this.itemTop;
            if (!this.scrolling) {
                // Moves the item down one place once the float passes the middle of the current
                // row, but only while the next row is visible; dimming follows the new position.
                if (this.dragPosition + 1 <= this.listView.getLastVisiblePosition() && floatTop > this.listView.getChildAt(this.dragPosition - this.listView.getFirstVisiblePosition()).getTop() + this.renderer.getItemHeight() / 2) {
                    this.items.add(this.dragPosition + 1, this.items.remove(this.dragPosition));
                    this.renderer.setDimmedPosition(++this.dragPosition);
                    this.adapter.notifyDataSetChanged();
                }
                // The mirror case: moves up once the float rises above the middle of the previous
                // visible row. Both checks can fire on the same move.
                if (this.dragPosition - 1 >= this.listView.getFirstVisiblePosition() && floatTop < this.listView.getChildAt(this.dragPosition - 1 - this.listView.getFirstVisiblePosition()).getTop() + this.renderer.getItemHeight() / 2) {
                    this.items.add(this.dragPosition - 1, this.items.remove(this.dragPosition));
                    this.renderer.setDimmedPosition(--this.dragPosition);
                    this.adapter.notifyDataSetChanged();
                }
                // Dragged past the list bounds: scroll after a short delay
                if (floatTop < 0 || this.renderer.getItemHeight() + floatTop > this.listView.getHeight()) {
                    this.scrolling = true;
                    this.postDelayed(new AutoScrollTask(this), 500L);
                }
            }
            ((RelativeLayout.LayoutParams) this.floatLayout.getLayoutParams()).setMargins(0, floatTop - this.floatContainer.getPaddingTop(), 0, 0);
            this.floatLayout.requestLayout();
        }
    }

    private void endDrag() {
        this.dragging = false;
        // -1 removes the dimmed row before the list is redrawn.
        this.renderer.setDimmedPosition(-1);
        this.adapter.notifyDataSetChanged();
        this.floatLayout.setVisibility(8);
        // Runs on every release or cancel, even when no drag took place.
        this.refresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean handled = false;
        this.touchY = (int) motionEvent.getY();
        // MotionEvent codes: 0 is DOWN, 1 is UP, 3 is CANCEL and 2 is MOVE.
        switch (motionEvent.getAction()) {
            case 0: {
                this.touching = true;
                break;
            }
            case 1:
            case 3: {
                this.endDrag();
                this.touching = false;
                break;
            }
            case 2: {
                this.moveDrag();
            }
        }
        // While dragging, events are consumed here and never reach the ListView, so it cannot
        // scroll under the finger.
        if (this.dragging) {
            handled = true;
        } else if (super.dispatchTouchEvent(motionEvent)) {
            handled = true;
        }
        return handled;
    }

    @Override
    public void refresh() {
        this.source.refresh();
    }

    @Override
    public void loadItems() {
        this.source.loadItems();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The touched view's tag must hold its adapter position as an Integer.
        this.startDrag((Integer)view.getTag());
        // Returns false so the row still receives the event normally.
        return false;
    }

}
