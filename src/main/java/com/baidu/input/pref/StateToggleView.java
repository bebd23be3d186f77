/*
 * Draws a row of state labels in equal columns, the current one with its own paint, over an
 * optional icon drawn in one column and moved right by the state. Each click advances the state,
 * wrapping back to the first. onLayout computes the first column's text and icon bounds from
 * padding and the number of states, and onDraw copies those bounds and shifts them by whole
 * columns. The bounds are computed only when the size changed and states are set, so setStates
 * should be called before layout.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class StateToggleView extends View implements View.OnClickListener {

    /**
     * Labels, one per state; while null nothing is drawn, and setState and toggle do nothing.
     */
    private String[]  states;
    /**
     * Index into states of the selected label; setStates resets it to 0.
     */
    private int       state;
    /**
     * Optional icon, drawn in the bounds of one column moved right by state columns.
     */
    private Drawable  icon;
    /**
     * paint draws unselected labels and selectedPaint the current one; both centre text on the
     * given x.
     */
    private Paint     paint,
                      selectedPaint;

    /**
     * textBounds and iconBounds hold the first column from onLayout; textRect and iconRect are
     * per-draw copies moved along; drawingRect receives getDrawingRect; iconPadding insets the
     * icon area.
     */
    private Rect      textRect,
                      iconRect,
                      drawingRect,
                      textBounds,
                      iconBounds,
                      iconPadding;

    public StateToggleView(Context context) {
        super(context);
        paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        // Copying after setting alignment and anti-aliasing gives selectedPaint the same settings;
        // sizes and colours are set separately.
        selectedPaint = new Paint(paint);
        textRect = new Rect();
        iconRect = new Rect();
        drawingRect = new Rect();
        textBounds = new Rect();
        iconBounds = new Rect();
        iconPadding = new Rect();
        setOnClickListener(this);
    }

    public final void setTextSizes(final float size, final float selectedSize) {
        paint.setTextSize(size);
        selectedPaint.setTextSize(selectedSize);
        invalidate();
    }

    public final void setIcon(final Drawable drawable, final Rect padding) {
        icon = drawable;
        // A null padding resets the inset to zero, so the icon area uses the full view.
        if(padding != null)
            iconPadding.set(padding);
        else
            iconPadding.set(0, 0, 0, 0);

        invalidate();
    }

    public final int getState() {
        return state;
    }

    public final void onClick(View view) {
        toggle();
    }

    protected final void onDraw(Canvas canvas) {
        if(states == null)
            return;

        getDrawingRect(drawingRect);
        if(icon != null) {
            iconRect.set(iconBounds);
            // Example: with 40-pixel columns and state 2, the icon is drawn 80 pixels right of the
            // first column.
            iconRect.offset(state * iconBounds.width(), 0);

            // Disabled views draw the icon faded.
            if(isEnabled())
                icon.setAlpha(0xff);
            else
                icon.setAlpha(80);

            icon.setBounds(iconRect);
            icon.draw(canvas);
        }

        textRect.set(textBounds);
        for(int i = 0; i < states.length; i++) {
            Paint p;
            if(i == state)
                p = selectedPaint;
            else
                p = paint;

            // Adding a third of the text size to the centre's y lowers the baseline so the text
            // sits near the vertical centre.
            canvas.drawText(  states[i] ,
                              textRect.centerX(),
                              textRect.centerY() + (p.getTextSize() / 3),
                              p  );

            // Each label moves one column right, e.g. x offsets 0, 40, 80 for 40-pixel columns.
            textRect.offset(textRect.width(), 0);
        }
    }

    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Bounds are recomputed only when the size changed.
        if(changed) {
            if(states == null || states.length == 0)
                return;

            int w = r - l - getPaddingLeft() - getPaddingRight(),
            h = b - t - getPaddingTop() - getPaddingBottom();
            // Example: 302 pixels of content width and 3 states give 100-pixel columns, and the 2
            // spare pixels are split, moving the row right by 1.
            textBounds.set(0, 0, w / states.length, h);
            textBounds.offset((w - (textBounds.width() * states.length)) / 2, 0);
            textBounds.offset(getPaddingLeft(), getPaddingTop());

            // The icon area uses the full view size minus iconPadding and ignores the view's own
            // padding.
            w = (r - l - iconPadding.left - iconPadding.right);
            h = (b - t - iconPadding.top - iconPadding.bottom);
            iconBounds.set(0, 0, w / states.length, h);
            iconBounds.offset((w - (iconBounds.width() * states.length)) / 2, 0);
            iconBounds.offset(iconPadding.left, iconPadding.top);
        }
    }

    public final void setState(int s) {
        // Out-of-range values, or no states, leave the state unchanged; postInvalidate lets this
        // be called from threads other than the UI thread.
        if(states == null || s >= states.length || s < 0)
            return;

        state = s;
        postInvalidate();
    }

    /**
     * Resets the selection to the first label; the bounds are not recomputed here.
     */
    public void setStates(String[] s) {
        state = 0;
        states = s;
        invalidate();
    }

    public final void setTextColor(final int color, final int selectedColor) {
        paint.setColor(color);
        selectedPaint.setColor(selectedColor);
        invalidate();
    }

    /**
     * Advances one state and wraps, e.g. with 3 states state 2 goes to 0.
     */
    public final void toggle() {
        if(states == null || states.length == 0)
            return;

        state++;
        if(state >= states.length)
            state = 0;

        postInvalidate();
    }
}
