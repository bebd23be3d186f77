/*
 * Lays out a grid of image-and-text menu buttons, four per row, built from a list of FrameMenuItem
 * objects passed to the constructor. Every button's click returns to this view's onClick, which
 * forwards the button id to the MenuItemClickListener set through setListener. onMeasure measures
 * the children first and sizes the height from their row count. onLayout then places every child
 * using the size of the first one. The open flag is only state for callers and is never used in
 * measuring or layout.
 */
package com.baidu.browser.explorer.frame.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.browser.explorer.frame.widget.BdImageTextButton;

import java.util.Iterator;
import java.util.List;

public class BdFrameMenu extends LinearLayout implements View.OnClickListener {

    /**
     * Receives button ids from onClick; while it is null, clicks are ignored.
     */
    protected MenuItemClickListener mListener;
    private boolean mMenuOpen = false;

    public BdFrameMenu(final Context context) {
        super(context);
    }

    public BdFrameMenu(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public BdFrameMenu(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Buttons are added before the background color is set; with a null or empty list the menu has
     * no children and measures to zero height.
     */
    public BdFrameMenu(final Context context, final List list) {
        super(context);
        ini(context, list);
        setBackgroundColor(0xFFF0F2F3);
    }

    /** Total height of all rows, four buttons per row. */
    private int getRowsHeight(final int buttonHeight) {
        final int size = getChildCount();
        if (size == 0) {
            return 0;
        } else {
            // Rounds the child count up to whole rows: 4 children give 1 row and 5 give 2, so with
            // 116 px buttons 5 children need 232 px.
            if (size % 4 == 0) {
                return size / 4 * buttonHeight;
            }
            return (size / 4 + 1) * buttonHeight;
        }
    }

    protected void changeMenuOpenState() {
        // Inverts the open flag without touching visibility.
        mMenuOpen = !mMenuOpen;
    }

    /**
     * Returns the first child that is a BdImageTextButton with the given id, or null if none
     * matches.
     */
    protected BdImageTextButton getButtonById(final int id) {
        final int mCount = getChildCount();
        for (int i = 0; i < mCount; i++) {
            final View v = getChildAt(i);
            if (v instanceof BdImageTextButton
                    && ((BdImageTextButton) v).getButtonId() == id) {
                return (BdImageTextButton) v;
            }
        }
        return null;
    }

    protected void ini(final Context context, final List list) {
        // Each element must be a FrameMenuItem or the cast throws; buttons are added in list
        // order, which is the order onLayout places them in.
        if (list != null && list.size() > 0) {
            final Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                final FrameMenuItem menuItem = (FrameMenuItem) iterator
                        .next();
                final BdFrameMenuButton bdImageTextButton = new BdFrameMenuButton(context);
                bdImageTextButton.setIconRes(menuItem.iconRes);
                bdImageTextButton.setText(menuItem.text);
                bdImageTextButton.setButtonId(menuItem.buttonId);
                // Routes every button click through onClick so that one listener handles all
                // items.
                bdImageTextButton.setOnClickListener(this);
                addView(bdImageTextButton);
            }
        }
    }

    public boolean isMenuOpen() {
        return mMenuOpen;
    }

    @Override
    public void onClick(final View v) {
        if (v instanceof BdFrameMenuButton) {
            if (mListener != null) {
                mListener.onItemClick(((BdFrameMenuButton) v).getButtonId());
            }
        }
    }

    /**
     * Passes the parent's own measure specs to every child; BdFrameMenuButton ignores them and
     * always measures itself as a 58 dp square.
     */
    protected void measureButtons(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int mCount = getChildCount();
        for (int i = 0; i < mCount; i++) {
            final View v = getChildAt(i);
            if (v != null) {
                v.measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(final boolean arg0, final int arg1, final int arg2, final int arg3,
            final int arg4) {
        final int mCount = getChildCount();
        DisplayMetrics metrics = null;
        metrics = getResources().getDisplayMetrics();
        if (mCount > 0) {
            // Left and top margins in dp; at density 2 these are 27 and 20 px.
            final int leftGap = Math.round(13.33f * metrics.density);
            final int topGap = Math.round(10 * metrics.density);
            // All children are placed with the first child's measured size, so the grid assumes
            // equal buttons.
            final int width = getChildAt(0).getMeasuredWidth();
            final int height = getChildAt(0).getMeasuredHeight();

            int rowGap = 0;
            // The free width is shared between the gaps of one row of at most four buttons. At
            // density 2, width 720 and four 116 px buttons: (720 - 464 - 53) / 3 = 67 px.
            final int columns = Math.min(mCount, 4);
            if (columns > 1) {
                rowGap = (getMeasuredWidth() - columns * width - Math.round(26.66f
                        * metrics.density))
                        / (columns - 1);
            }

            int childNum = 0;
            int left = leftGap;
            int top = topGap;
            for (int i = 0; i < mCount; i++) {
                final View v = getChildAt(i);
                if (v != null) {
                    v.layout(left, top, left + width, top + height);
                    childNum++;
                    left += width + rowGap;
                    // After each fourth placed child, the next one starts a new row at the left
                    // margin, one button height lower, matching the row count from getRowsHeight.
                    if (childNum % 4 == 0) {
                        left = leftGap;
                        top += height;
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        DisplayMetrics metrics = null;
        int height = 0;
        metrics = getResources().getDisplayMetrics();
        // Takes the full width offered by the spec, whatever its mode.
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        if (getChildCount() > 0) {
            measureButtons(widthMeasureSpec, heightMeasureSpec);
            height += getRowsHeight(getChildAt(0).getMeasuredHeight());
            // Adds 18.67 dp for the top gap and bottom space; at density 2, one row of 116 px
            // buttons gives 116 + 37 = 153 px.
            height += Math.round(18.67f * metrics.density);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * Frees every button's icon copy before removing the children; the menu is empty afterwards.
     */
    public void release() {
        final int mCount = getChildCount();
        for (int i = 0; i < mCount; i++) {
            final View v = getChildAt(i);
            if (v != null && v instanceof BdFrameMenuButton) {
                ((BdFrameMenuButton) v).recycleBitmap();
            }
        }
        removeAllViews();
    }

    /**
     * Sets the open flag directly; BdFrameMenuLayout uses this to keep it in step with its own
     * visibility.
     */
    public void setIsOpen(final boolean isOpen) {
        mMenuOpen = isOpen;
    }

    public void setListener(final MenuItemClickListener listener) {
        mListener = listener;
    }
}
