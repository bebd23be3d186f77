/*
 * Draws count hint images in one centred horizontal row. The hint at mSelection uses the selected
 * drawable and rect size, the rest use the unselected ones, and spacing separates them. setHint
 * supplies the drawables and sizes, and setCount and setSelection change what is drawn. onMeasure
 * reports the row's content size for any dimension the parent leaves unspecified.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * @description
 * 		显示按钮的类
 */
public final class HintSelectionView extends View {
    /**
     * Number of hints; 0 draws nothing.
     */
    private int count;
    private int spacing;
    private Drawable selectedHint;
    private Drawable unselectedHint;
    private Rect selectedRect;
    private Rect unselectedRect;
    private Rect drawingRect;
    /**
     * Index drawn with the selected image. A value outside 0..count-1 leaves every hint drawn as
     * unselected.
     */
    private int mSelection;

    public HintSelectionView(Context context) {
        super(context);
        this.count = 0;
        this.mSelection = 0;
        this.selectedRect = new Rect();
        this.unselectedRect = new Rect();
        this.drawingRect = new Rect();
    }

    public HintSelectionView(Context context, AttributeSet attr) {
        super(context, attr);
        this.count = 0;
        this.mSelection = 0;
        this.selectedRect = new Rect();
        this.unselectedRect = new Rect();
        this.drawingRect = new Rect();
    }

    /**
     * 绘制view
     */
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //1.拿到视图区域
        super.getDrawingRect(this.drawingRect);
        //2.选中/为选中区域width
        int selectedWidth = this.selectedRect.width() + this.unselectedRect.width() * (this.count - 1);
        // Example: count 3, a selected rect 20 wide, unselected rects 10 wide and spacing 5 give
        // 20 + 10*2 + 5*2 = 50.
        selectedWidth += this.spacing * (this.count - 1); //按钮总共的长度(width)-->对于水平线性布局
        //3.计算高度
        int highest = this.selectedRect.height() > this.unselectedRect.height() ? this.selectedRect.height() : this.unselectedRect.height();
        //4.计算x,y坐标(让所有按钮整体居中)
        int x = (this.drawingRect.width() - selectedWidth) / 2;
        int y = (this.drawingRect.height() - highest) / 2;
        
        //5.1绘制选中/未选中区域
        //5.2绘制选中/未选中背景图片(Drawable)
        for (int i = 0; i < this.count; ++i) {
            Rect region = i == this.mSelection ? this.selectedRect : this.unselectedRect;
            Drawable image = i == this.mSelection ? this.selectedHint : this.unselectedHint;
            
            // Rects are moved but not resized. The one unselected rect is re-offset for each hint
            // just before it is drawn.
            region.offsetTo(x, y);//设置区域在x,y处
            if (image != null) {
                image.setBounds(region);//设置图片所在区域
                image.draw(canvas);//绘图
            }
            // Advances by the width of the rect just drawn, so a wider selected hint shifts the
            // hints after it.
            x += region.width() + this.spacing;
        }
    }

    /**
     * 重载onmesaure函数
     * @param width
     * @param height
     */
    protected final void onMeasure(int width, int height) {
        int selectedWidth = this.selectedRect.width() + this.unselectedRect.width() * (this.count - 1);
        selectedWidth += this.spacing * (this.count - 1);
        int hightest = this.selectedRect.height() > this.unselectedRect.height() ? this.selectedRect.height() : this.unselectedRect.height();
        int widthMode = View.MeasureSpec.getMode(width);
        width = View.MeasureSpec.getSize(width);
        width = widthMode == 0 ? selectedWidth : width;//UNSPECIFIED时使用内容宽度
        widthMode = View.MeasureSpec.getMode(height);
        height = View.MeasureSpec.getSize(height);
        // Height follows the same rule: the taller of the two rects when UNSPECIFIED, otherwise
        // the size given by the parent for both AT_MOST and EXACTLY.
        height = widthMode == 0 ? hightest : height;
        super.setMeasuredDimension(width, height);
    }

    /**
     * 设置按钮个数
     */
    public void setCount(int count) {
        // requestLayout is needed because the measured content width depends on count.
        this.count = count;
        this.requestLayout();
        this.postInvalidate();
    }

    /**
     *  设置按钮的图片("背景"),间距内边距
     */
    public void setHint(Drawable selectedHint, Drawable unselectedHint, Rect selectedRect, Rect unselectedRect, int spacing) {
        this.selectedHint = selectedHint;
        this.unselectedHint = unselectedHint;
        // Only the sizes of the given rects are kept, not their positions. This method requests no
        // layout or redraw.
        this.selectedRect.set(0, 0, selectedRect.width(), selectedRect.height());
        this.unselectedRect.set(0, 0, unselectedRect.width(), unselectedRect.height());
        this.spacing = spacing;
    }

    public void setSelection(int selection) {
        this.mSelection = selection;
        this.postInvalidate();
    }
}
