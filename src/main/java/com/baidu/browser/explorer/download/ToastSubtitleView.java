/*
 * Draws a subtitle and a percent string side by side on one baseline in two colours, and sizes
 * itself to the font's height. The setters only store values, so they take effect at the next
 * measure or draw.
 */
package com.baidu.browser.explorer.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.baidu.ColorUtils;

/**
 * 副标题
 */
class ToastSubtitleView extends View {

    private Paint paint;
    private String text;
    private String percentText;
    private int textColor;
    private int percentColor;

    public ToastSubtitleView(Context context) {
        super(context);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        textColor = 0xff595f6e;
        percentColor = 0xff0954a7;
        paint = new Paint();
        paint.setAntiAlias(true);

        // The default text size is 10.67 dp; setTextSize replaces it, also in dp.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10.67f, dm));
    }

    protected void setPercentText(String percentText) {
        this.percentText = percentText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until both strings are non-empty.
        if (paint == null || TextUtils.isEmpty(text)
                || TextUtils.isEmpty(percentText)) {
            return;
        }

        // The baseline offset comes from ColorUtils using the measured height and the current
        // paint, and both strings share it.
        int baseline = (int) ColorUtils.getBaselineOffset(getMeasuredHeight(), paint);

        paint.setColor(textColor);
        canvas.drawText(text, 0, baseline, paint);

        // The percent text starts where the main text ends; for example, if the text measures 84.6
        // px, the percent string is drawn at x = 84.
        int offset = (int) (0 + paint.measureText(text));

        paint.setColor(percentColor);
        canvas.drawText(percentText, offset, baseline, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is always the spec's size, so even under wrap-content this view takes all the
        // width the parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (paint != null) {
            // The height is the font's full extent from top to bottom and ignores the spec; for
            // example, top -12.5 and bottom 3.2 give (int) 15.7 = 15 px.
            height = (int) (paint.getFontMetrics().bottom - paint.getFontMetrics().top);
        }

        setMeasuredDimension(width, height);
    }

    protected void setPercentColor(int percentColor) {
        this.percentColor = percentColor;
    }

    protected void setText(String text) {
        this.text = text;
    }

    protected void setTextColor(int textColor) {
        this.textColor = textColor;

    }

    protected void setTextSize(float textSize) {
        if (paint != null) {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    textSize, getResources().getDisplayMetrics()));
        }
    }
}
