/*
 * Draws a toolbar of icon buttons placed in four fixed slots, over a light background whose outer
 * bottom corners are rounded, with a thin line along the top. addButton creates a BdToolbarButton,
 * tags it with its slot and view id and gives it an icon. onMeasure gives every child an equal
 * share of the width at a fixed bar height, and onLayout centres each child in the slot named by
 * its ButtonPosition. Refresh and stop icons are cached and reloaded once recycled, and release
 * recycles every icon and removes the buttons.
 */
package com.baidu.browser.explorer.frame.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.BitmapUtils;

public class BdToolBar extends ViewGroup {

    /**
     * A button with this id gets the cached refresh bitmap instead of loading its own.
     */
    private static final int CUSTOM_REFRESH_ID = 3;

    private Bitmap refreshIcon;

    private Bitmap stopIcon;

    private ShapeDrawable leftBackground;

    private ShapeDrawable rightBackground;

    private Paint paint;

    /**
     * Bar height in pixels, 43.33 dp rounded: 87 px at density 2.
     */
    private int mHeight = 0;

    private float cornerRadius = 0;

    public BdToolBar(Context context) {
        super(context);
        initDrawables();
    }

    public BdToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public BdToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawables();
    }

    private void initDrawables() {
        setBackgroundColor(Color.TRANSPARENT);
        float density = getResources().getDisplayMetrics().density;
        mHeight = Math.round(density * 43.33f);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffcdd2d8);
        // Line width is 0.67 dp rounded, so 1 px at density 2 and 2 px at density 3.
        paint.setStrokeWidth(Math.round(0.67f * density));
        cornerRadius = 5 * density;
        // Radii go in pairs for top-left, top-right, bottom-right and bottom-left, so inner0
        // rounds only the bottom-left corner and inner1 only the bottom-right; the two halves side
        // by side form a bar with rounded outer bottom corners.
        float[] inner0 = {
                0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius
        };
        float[] inner1 = {
                0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0
        };
        leftBackground = new ShapeDrawable(new RoundRectShape(inner0, null, null));
        rightBackground = new ShapeDrawable(new RoundRectShape(inner1, null, null));
    }

    /**
     * The id becomes the view id that getButtonById and setButtonBitmapById search for; position,
     * not the order of calls, picks the slot in onLayout.
     */
    public void addButton(ButtonPosition position, int buttonId, int bitmapId,
            OnClickListener listener) {
        BdToolbarButton button = new BdToolbarButton(getContext());
        button.setPostion(position);
        button.setId(buttonId);
        if (buttonId == CUSTOM_REFRESH_ID) {
            button.setIconBitmap(getRefreshIconBitmap(bitmapId));
        } else {
            button.setIconBitmap(BitmapUtils.loadBitmap(getContext(), bitmapId));
        }
        button.setOnClickListener(listener);
        addView(button);
    }

    /**
     * Returns the first button child with that id, or null when none matches.
     */
    public BdToolbarButton getButtonById(int buttonId) {
        BdToolbarButton button = null;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof BdToolbarButton && child.getId() == buttonId) {
                button = (BdToolbarButton) child;
                break;
            }
        }
        return button;
    }

    /**
     * Loads only when nothing is cached or the cache was recycled, so while a live bitmap is held
     * the bitmapId of later calls is ignored.
     */
    public Bitmap getRefreshIconBitmap(int bitmapId) {
        if (refreshIcon == null || refreshIcon.isRecycled()) {
            refreshIcon = BitmapUtils.loadBitmap(getContext(), bitmapId);
        }
        return refreshIcon;
    }

    /**
     * Same cache rule as the refresh icon, applied to the stop icon.
     */
    public Bitmap getStopIconBitmap(int bitmapId) {
        if (stopIcon == null || stopIcon.isRecycled()) {
            stopIcon = BitmapUtils.loadBitmap(getContext(), bitmapId);
        }
        return stopIcon;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (leftBackground != null) {
            // Bounds are set again on every draw, so both halves follow size changes.
            leftBackground.setBounds(0, 0, getMeasuredWidth() / 2, getMeasuredHeight());
            leftBackground.getPaint().setColor(0xfff5f7f9);
            leftBackground.draw(canvas);
        }
        if (rightBackground != null) {
            rightBackground
                    .setBounds(getMeasuredWidth() / 2, 0, getMeasuredWidth(), getMeasuredHeight());
            rightBackground.getPaint().setColor(0xfff5f7f9);
            rightBackground.draw(canvas);
        }
        if (paint != null) {
            // Drawn last, so the top line lies over both halves.
            canvas.drawLine(0, 0, getMeasuredWidth(), 0, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int sWidth = getMeasuredWidth();
        int sHeight = getMeasuredHeight();
        int count = getChildCount();
        if (count != 0) {
            // The width is split into one slot per ButtonPosition, four in all, and each button is
            // centred in the slot of its position's ordinal and vertically in the bar; width 1080
            // gives 270 px slots, so a 270 px Third button starts at 540.
            int step = sWidth / ButtonPosition.values().length;

            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child instanceof BdToolbarButton) {
                    ButtonPosition position = ((BdToolbarButton) child).getPostion();
                    int ciLeft = position.ordinal() * step + (step - child.getMeasuredWidth()) / 2;
                    int ciTop = (sHeight - child.getMeasuredHeight()) / 2;
                    child.layout(ciLeft, ciTop, ciLeft + child.getMeasuredWidth(), ciTop
                            + child.getMeasuredHeight());
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full offered width whatever the spec mode, and always its own fixed height.
        int sWidth = MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(sWidth, mHeight);

        int count = getChildCount();
        if (count > 0) {
            // Each child gets an exact width of the full width split by the child count, 1080 / 4
            // = 270 px for four buttons; the count check avoids dividing by zero, and the height
            // spec passes through unchanged.
            int cWidth = sWidth / count;

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(cWidth, MeasureSpec.EXACTLY);
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Recycles each button's icon, then both cached icons, and removes all buttons; later calls to
     * the two icon getters load fresh bitmaps.
     */
    public void release() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null && child instanceof BdToolbarButton) {
                ((BdToolbarButton) child).recycleBitmap();
            }
        }
        if (stopIcon != null) {
            BitmapUtils.recycleBitmap(stopIcon);
            stopIcon = null;
        }
        if (refreshIcon != null) {
            BitmapUtils.recycleBitmap(refreshIcon);
            refreshIcon = null;
        }
        removeAllViews();
    }

    /**
     * Replaces the icon of the first button with that id without recycling the old bitmap;
     * postInvalidate lets this run off the UI thread, and an unknown id changes nothing.
     */
    public void setButtonBitmapById(int buttonId, Bitmap bitmap) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof BdToolbarButton && child.getId() == buttonId) {
                ((BdToolbarButton) child).setIconBitmap(bitmap);
                ((BdToolbarButton) child).postInvalidate();
                break;
            }
        }
    }
}
