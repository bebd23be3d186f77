/*
 * Draws a row of thin bars centred across a fixed width, one per gallery page, with the bar at the
 * selected index in blue and the rest in grey. Sizes are scaled by the activity's density at
 * construction. setCount recomputes the centring offset and setSelection moves the highlight, and
 * each schedules a redraw with postInvalidate.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.baidu.input_epd.ImeThemeActivity;

public final class PageIndicatorView extends View {

    /**
     * 宽度.
     */
    private int totalWidth;

    /**
     * 小矩形的宽度.
     */
    private int dotWidth;

    /**
     * 小矩形的高度.
     */
    private int dotHeight;

    /**
     * 小矩形的间距.
     */
    private int dotSpacing;

    /**
     * 画笔.
     */
    private Paint dotPaint;

    /**
     * 小矩形的大小.
     */
    private Rect dotRect;

    /**
     * 指示点位图的个数.
     */
    private int count = 0;

    /**
     * 高亮显示的指示点位图.
     */
    private int selectedIndex = 0;

    /**
     * x的偏移量.
     */
    private int offsetX;

    /**
     * 构造函数.
     *
     * @param context     上下文
     * @param totalWidth 宽度
     */
    public PageIndicatorView(Context context, int totalWidth) {
        super(context);
        this.totalWidth = totalWidth;
        // Bars are 34 by 3 density units with 6 units between them; at density 2.0 that is 68 by 6
        // pixels with 12-pixel gaps.
        dotWidth = (int) (34 * ImeThemeActivity.density);
        dotHeight = (int) (3 * ImeThemeActivity.density);
        dotSpacing = (int) (6 * ImeThemeActivity.density);
        dotRect = new Rect(0, 0, dotWidth, dotHeight);
        dotPaint = new Paint();
    }

    /**
     * 计算偏移量.
     */
    private void computeOffset() {
        // With count 3 at density 1, contentWidth is 3*34 + 2*6 = 114; with totalWidth 320,
        // offsetX is (320-114)/2 = 103.
        float contentWidth = dotWidth * count + dotSpacing * (count - 1);
        offsetX = (int) ((totalWidth - contentWidth) / 2.0f);
    }

    /**
     * 绘画主方法.
     *
     * @param canvas 画布
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // dotRect stays at the origin. After each bar the canvas is shifted by one bar plus one
        // gap, so the bars line up left to right from offsetX.
        canvas.translate(offsetX, 0);
        for (int i = 0; i < count; i++) {
            if (selectedIndex == i) {
                dotPaint.setColor(0xFF54A2E7);
            } else {
                dotPaint.setColor(0xFFB2B2B2);
            }
            canvas.drawRect(dotRect, dotPaint);
            canvas.translate(dotSpacing + dotWidth, 0);
        }
    }

    /**
     * 测量.
     *
     * @param widthMeasureSpec 指定的宽度
     * @param heightMeasureSpec 指定的高度
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the one given at construction and height is one bar, whatever the parent's
        // measure specs ask.
        setMeasuredDimension(totalWidth, dotHeight);
    }

    /**
     * 设置Page指示点的个数.
     *
     * @param pageCount Page指示点个数
     */
    public final void setCount(int pageCount) {
        count = pageCount;
        computeOffset();
        postInvalidate();
    }

    /**
     * 设置选中标签.
     *
     * @param index 标签索引
     */
    public final void setSelection(int index) {
        selectedIndex = index;
        postInvalidate();
    }
}
