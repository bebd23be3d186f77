package com.baidu.browser.explorer.frame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;

/**
 * A text centred on a rounded background that darkens to the press colour while pressed.
 */
public class BdTextButton extends BdView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String text;
    private int textColor = 0xff000000;
    private int bgColor;
    private int pressBgColor;
    private float corner;

    public BdTextButton(Context context) {
        super(context);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }


    /**
     * The size is in dp.
     */
    public void setTextSize(float size) {
        // The dp value is turned into pixels with the display density: 16 dp at a density of 2
        // gives 32 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                getResources().getDisplayMetrics()));
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public void setPressBgColor(int color) {
        pressBgColor = color;
    }

    /**
     * The corner radius in pixels.
     */
    public void setCorner(float radius) {
        corner = radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(0, 0, getWidth(), getHeight());
        // The press colour shows only while the pressed flag kept by BdView is set.
        paint.setColor(pressed ? pressBgColor : bgColor);
        canvas.drawRoundRect(bounds, corner, corner, paint);
        // Null or empty text leaves just the rounded background.
        if (!TextUtils.isEmpty(text)) {
            paint.setColor(textColor);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float x = (getWidth() - paint.measureText(text)) / 2f;
            // This centres the line box vertically. fm.top is negative, so subtracting it moves
            // from the box top to the baseline: height 100, top -30 and bottom 10 give (100 - 40)
            // / 2 + 30 = 60.
            float y = (getHeight() - (fm.bottom - fm.top)) / 2f - fm.top;
            canvas.drawText(text, x, y, paint);
        }
    }
}
