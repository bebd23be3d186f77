/*
 * A custom view that draws either an icon with a label or a progress bar with a percentage, chosen
 * by its state. Sizes come from a styled text-size attribute that defaults to 14dp: the icon is
 * 6/7 of that size square, and the label box is 26/7 of it wide and one size tall. Every onDraw
 * recomputes positions from the current drawing rect through initDrawingRect, then draws either
 * the icon and label or the fill and percentage text. setState clears the cached icon, label and
 * progress so they are reloaded for the new state.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.baidu.input_epd.R;
import com.baidu.input_epd.ResStyleableIds;

/**
 * 按钮,用来显示"下载"或进度
 */
public class DownloadButton extends View {
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_FINISH = 1;
    
    protected String label;
    protected Rect labelRect;
    protected Paint textPaint;
    protected Rect iconRect;
    protected Drawable icon;
    /**
     * One of the STATE_ constants. The icon and label are cached for the current state and cleared
     * by setState.
     */
    protected int state;
    /**
     * Used as a percentage, both for the width of the fill and for the drawn text.
     */
    protected int progress;
    protected Rect progressRect;
    private Drawable progressDrawable;
    protected Rect drawingRect;

    /**
     * 	初始化按钮的size,viewport的rect区域
     * @param context	上下文
     * @param attr	参数(来源于配置/代码设置)
     */
    public DownloadButton(Context context, AttributeSet attr) {
        super(context, attr);

        //获取样式(theme/style)
		TypedArray a = context.obtainStyledAttributes(attr, ResStyleableIds.DownloadButton);
        
        // Styleable index 0. The fallback is 14 in unit 1, which is COMPLEX_UNIT_DIP.
        float size = a.getDimension(0, TypedValue.applyDimension(1, 14, super.getResources().getDisplayMetrics()));
        a.recycle();
        this.drawingRect = new Rect();//viewport
        // Example: size 14 gives a 12x12 icon and a 52x14 label box.
        this.iconRect = new Rect(0, 0, (int) (size * 6.0F / 7.0F), (int) (6.0F * size / 7.0F));
        this.labelRect = new Rect(0, 0, (int) (26.0F * size / 7.0F), (int) size);
        this.progressRect = new Rect();
        this.textPaint = new Paint();
        this.textPaint.setTextSize(size);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setFilterBitmap(true);
        // Going through setState starts the view enabled, with no cached icon or label and
        // progress 0.
        this.setState(STATE_DEFAULT);
    }

    /**
     * 绘制进度条
     */
    protected void drawProgressStatus(Canvas canvas) { 
        // Loaded once on the first downloading draw and then reused.
        if (this.progressDrawable == null) 
            this.progressDrawable = getResources().getDrawable(R.drawable.download_button_fore);
        
        this.progressDrawable.setFilterBitmap(true);//设置是否开启位图过滤(线性插入)
        this.progressDrawable.setBounds(this.progressRect);
        this.progressDrawable.draw(canvas);//绘图
        // Fixed colour for the percentage. The baseline sits a third of the text size below the
        // centre so the digits appear vertically centred.
        this.textPaint.setColor(0xff1b61a2);//设置文字颜色
        
        //绘制文本(当前进度)
        canvas.drawText(this.progress + "%", this.drawingRect.centerX(), 
        		this.drawingRect.centerY() + this.textPaint.getTextSize() * 1.0F / 3.0F, this.textPaint);//最后一个参数是画笔
    }

    public final int getState() {
        return this.state;
    }

    /**
     * 	设置icon、label、ProgressRect参数
     */
    protected void initDrawingRect() {
    	//1.取得viewport区域
        super.getDrawingRect(this.drawingRect);
        
        //2.设置 icon rect参数
        //设置icon(rect区域)显示在中间
        this.iconRect.offsetTo(this.drawingRect.centerX() - (this.labelRect.width() + this.iconRect.width()) / 2, 
        		this.drawingRect.centerY() - this.iconRect.height() / 2);
        //3.设置label rect参数
        this.labelRect.offsetTo(this.drawingRect.centerX() - (this.labelRect.width() - this.iconRect.width()) / 2, 
        		this.drawingRect.centerY() - this.labelRect.height() / 2);
        //4.设置progress rect
        this.progressRect.set(this.drawingRect.left + 1, this.drawingRect.top + 1, 
        		this.drawingRect.left + this.drawingRect.width() * this.progress / 100 - 1, this.drawingRect.bottom - 3);
    }

    /**
     * Positions are recomputed on every draw. The icon and label are centred together, with the
     * icon on the left: in a 100-wide view with a 12-wide icon and a 52-wide label, the icon
     * starts at x 18 and the label at x 30. The progress rect covers progress percent of the
     * width, inset 1 at the left and top and 3 at the bottom.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.initDrawingRect();
        switch (this.state) {
        case STATE_FINISH:
        case STATE_DEFAULT:
            if (this.icon == null) {
                // The cached icon is reused until setState clears it, so it matches the state at
                // the first draw after a change.
                this.icon = this.getResources().getDrawable(this.state == STATE_DEFAULT ? R.drawable.theme_mark_download : R.drawable.theme_mark_downloaded);
            }
            this.icon.setFilterBitmap(true);
            this.icon.setBounds(this.iconRect);
            this.icon.draw(canvas);
            
            if (this.label == null) {
                this.label = this.getResources().getString(this.state == STATE_DEFAULT ? R.string.bt_get : R.string.skin_downloaded);
            }
            // Default and finished states use different fixed text colours.
            this.textPaint.setColor(this.state == STATE_DEFAULT ? 0xffffffff : 0xff8c8c8c);
            
            //绘制label文本(所在矩形区域,x坐标,y坐标且居中)
            canvas.drawText(this.label, this.labelRect.centerX(), this.labelRect.centerY() + this.textPaint.getTextSize() * 1.0F / 3.0F, this.textPaint);
            break;
        // Downloading draws only the fill and the percentage, with no icon or label.
        case STATE_DOWNLOADING:
            this.drawProgressStatus(canvas);
        }
    }

    /**
     * 	设置进度条进度
     */
    public final void setProgress(int progress) {
        // Redraws only on an actual change. postInvalidate also works when called from a non-UI
        // thread.
        if (this.progress != progress) {
            this.progress = progress;
            this.postInvalidate();//重绘,刷新
        }
    }

    /**
     *  设置按钮状态
     * @param state 有三种状态: 默认,已下载,下载中
     */
    public final void setState(int state) {
        this.state = state;
        // A finished button is disabled, while default and downloading stay enabled.
        super.setEnabled(state != STATE_FINISH);
        this.icon = null;
        this.label = null;
        // Every state change resets progress to 0, including entering STATE_DOWNLOADING.
        this.progress = 0;
        this.postInvalidate();
    }

    /**
     *  设置文本size
     */
    public final void setTextSize(float size) {
        this.textPaint.setTextSize(size);//设置文字大小
        // Uses the same 6/7 and 26/7 ratios as the constructor. Only a redraw is requested, not a
        // new layout.
        this.iconRect.set(0, 0, (int) (size * 6.0F / 7.0F), (int) (6.0F * size / 7.0F));
        this.labelRect.set(0, 0, (int) (26.0F * size / 7.0F), (int) size);
        this.postInvalidate();
    }
}
