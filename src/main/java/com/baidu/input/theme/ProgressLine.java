/*
 * Download progress bar: a background drawable fills the view, and a nine-patch foreground is
 * stretched over a rectangle inset by one pixel whose width follows the stored percentage.
 * setProgress keeps values from 0 to 100 and asks for a redraw, and onDraw works out the filled
 * width from the current view width.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.input_epd.R;

/**
 * 下载进度条
 */
public class ProgressLine extends View {

    private NinePatch foregroundPatch;
    private int progress;
    private Rect progressRect;

    /**
     * 下载进度条
     */
    public ProgressLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.theme_progress_background);
        final Bitmap foreground = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.theme_progress_foreground);
        // The nine-patch chunk stored in the drawable lets the foreground stretch without
        // distorting its edges.
        foregroundPatch = new NinePatch(foreground,
                foreground.getNinePatchChunk(), null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progressRect == null) {
            // Created on first draw because the height is only known after layout; its top and
            // bottom are not recomputed if the view is later resized.
            progressRect = new Rect(1, 1, 1, this.getHeight() - 1);
        }
        // Multiplying before dividing keeps integer precision: width 202 at 50% gives right = 1 +
        // 200 * 50 / 100 = 101, filling 100 of the 200 inner pixels.
        progressRect.right = 1 + (this.getWidth() - 2) * progress / 100;
        // The foreground is drawn only when the rectangle is strictly larger than the nine-patch
        // bitmap in both directions, so small percentages show only the background.
        if (progressRect.width() > foregroundPatch.getWidth()
                && progressRect.height() > foregroundPatch.getHeight()) {
            foregroundPatch.draw(canvas, progressRect);
        }
    }

    /**
     * 设置下载进度
     * 
     * @param per 百分比
     */
    public void setProgress(int per) {
        // Out-of-range values are ignored, leaving the previous progress shown.
        if (per < 0 || per > 100) {
            return;
        }

        progress = per;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }
}
