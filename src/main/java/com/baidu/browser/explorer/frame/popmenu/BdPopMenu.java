/*
 * Lays out a popup grid of icon-and-label buttons, one per menu item, and reports which button was
 * tapped. The item-list constructor builds the buttons through ini. onMeasure then picks a row and
 * column count from the child count and sizes the menu for 80 dp square cells, and onLayout places
 * the children in that grid, centred. The rowCount and columnCount fields carry the grid from
 * measure to layout. A tap passes the button's id to the listener held by the parent class, and
 * release recycles button bitmaps and empties the view.
 */
package com.baidu.browser.explorer.frame.popmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.browser.explorer.frame.menu.BdFrameMenu;
import com.baidu.browser.explorer.frame.menu.FrameMenuItem;
import com.baidu.browser.explorer.frame.widget.BdImageTextButton;

import java.util.List;

public class BdPopMenu extends BdFrameMenu implements View.OnClickListener {

    /**
     * Rows of the grid; set in onMeasure and read by onLayout, so it stays zero until the first
     * measure pass.
     */
    private int rowCount;

    /**
     * Columns of the grid; set and read the same way as rowCount.
     */
    private int columnCount;

    public BdPopMenu(Context context) {
        super(context);
    }

    public BdPopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BdPopMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BdPopMenu(Context context, List<FrameMenuItem> items) {
        super(context);
        setupMenu(context, items);
    }

    /**
     * Padding is 5 dp converted to pixels and truncated: 10 px at density 2, 7 px at density 1.5.
     */
    private void setupMenu(Context context, List<FrameMenuItem> items) {
        ini(context, items);
        setBackgroundColor(0xff2e363f);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (5 * density);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Adds one button per item in list order, so child index matches item index; a null or empty
     * list adds nothing. The raw list is cast element by element, so an element that is not a
     * FrameMenuItem throws ClassCastException.
     */
    @Override
    protected void ini(Context context, List items) {
        if (items != null && items.size() > 0) {
            for (FrameMenuItem item : (List<FrameMenuItem>) items) {
                BdImageTextButton button = new BdImageTextButton(context);
                button.setIconRes(item.iconRes);
                button.setText(item.text);
                button.setTextSize(12.0f);
                button.setButtonId(item.buttonId);
                // Every button reports to this menu's onClick, which turns the tap into the button
                // id.
                button.setOnClickListener(this);
                addView(button);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other kind of view, or arriving with no listener set, are dropped.
        if (v instanceof BdImageTextButton && mListener != null) {
            BdImageTextButton button = (BdImageTextButton) v;
            mListener.onItemClick(button.getButtonId());
        }
    }

    /**
     * Every cell takes the first child's measured size, and the grid starts at an offset that
     * centres it in the measured box. Buttons go left to right with vSpace (5 dp) between columns,
     * and after columnCount buttons a new row starts one button height lower.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count > 0) {
            int left = 0;
            int top = 0;
            int rIndex = 0;
            int hSpace = (int) (3 * getResources().getDisplayMetrics().density);
            int vSpace = (int) (5 * getResources().getDisplayMetrics().density);

            View button = getChildAt(0);
            int bWidth = button.getMeasuredWidth();
            int bHeight = button.getMeasuredHeight();

            // Worked example at density 2: 3 columns of 160 px with two 10 px gaps take 500 px,
            // and onMeasure sets the width to 500, so hCenter is 0; a wider box would split the
            // slack evenly on both sides.
            int hCenter = (getMeasuredWidth() - bWidth * columnCount - (columnCount - 1) * vSpace)
                    / 2;
            // The row gap here is hSpace (3 dp), matching the 3 dp per gap that onMeasure adds to
            // the height.
            int vCenter = (getMeasuredHeight() - bHeight * rowCount - (rowCount - 1) * hSpace) / 2;

            left = hCenter;
            top = vCenter;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child != null) {
                    child.layout(left, top, left + bWidth, top + bHeight);
                    rIndex++;
                    left = left + bWidth + vSpace;
                    // A new row starts after columnCount buttons. This only happens with more than
                    // 3 items, because one row holds all of 1 to 3.
                    if (count > 3 && rIndex == columnCount) {
                        rIndex = 0;
                        left = hCenter;
                        top = top + bHeight;
                    }
                }
            }
        }
    }

    /**
     * Chooses the grid from the child count, passes an 80 dp square cell to measureButtons and
     * sets its own size from the grid and gaps alone.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sWidth = MeasureSpec.getSize(widthMeasureSpec);

        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } else {
            // One to three items make a single row with one column per item.
            if (count <= 3) {
                rowCount = 1;
                columnCount = count;
            } else {
                // Four or more items start from a square grid of floor(sqrt(count)) per side. For
                // example, 5 to 8 items start from 2x2 and 10 items start from 3x3.
                rowCount = (int) Math.sqrt(count);
                columnCount = rowCount;
                if (rowCount * columnCount < count) {
                    // Any remainder adds a column, and the rows then cover every item. For example,
                    // 8 items start at 2x2, leaving 4 over, so the grid becomes 3 columns by 3
                    // rows.
                    if (count - rowCount * columnCount > 0) {
                        columnCount = columnCount + 1;
                        // Rows become count divided by columns, rounded up, so rows times columns
                        // always covers count: 5 items give 3 columns by 2 rows, 10 items give 4
                        // columns by 3 rows.
                        rowCount = count % columnCount == 0 ? count / columnCount : count
                                / columnCount + 1;
                    }
                }
            }
            float density = getResources().getDisplayMetrics().density;
            int bWidth = (int) (80 * density);
            int bHeight = (int) (80 * density);

            measureButtons(bWidth, bHeight);
            // Width is columns times the cell plus 5 dp per column gap, height is rows times the
            // cell plus 3 dp per row gap; 4 items at density 2 form a 2 by 2 grid of 330 by 326
            // px.
            int totalWidth = (int) (bHeight * columnCount + (columnCount - 1) * 5 * density);
            int totalHeight = (int) (density * ((rowCount - 1) * 3) + (float) (bWidth * rowCount));

            setMeasuredDimension(totalWidth, totalHeight);
        }
    }

    /**
     * release bitmap resource, remove all subView.
     */
    @Override
    public void release() {
        // Recycles each button's bitmap before removing the children, so nothing recycled is left
        // to draw; children of other types are removed without recycling.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null && child instanceof BdImageTextButton) {
                ((BdImageTextButton) child).recycleBitmap();
            }
        }
        removeAllViews();
    }
}
