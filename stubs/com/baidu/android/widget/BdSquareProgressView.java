// Stand-in (replacement) for com.baidu.android.widget.BdSquareProgressView, the maker's widget
// library, which is not available. Written from this project's callers; not the maker's code.
package com.baidu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A square frame drawn round the view's edge, the part done filling clockwise from top left. */
public class BdSquareProgressView extends View {
    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public BdSquareProgressView(Context context) {
        this(context, null);
    }

    public BdSquareProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x33000000);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xff3c8cf0);
    }

    /** Progress from 0 to 100; values outside are clamped. */
    public void setProgress(int progress) {
        int value = Math.max(0, Math.min(MAX, progress));
        if (value != this.progress) {
            this.progress = value;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth() / 2;
        float l = inset, t = inset, r = getWidth() - inset, b = getHeight() - inset;
        if (r <= l || b <= t) {
            return;
        }
        canvas.drawRect(l, t, r, b, trackPaint);
        float w = r - l, h = b - t;
        float left = (w + h) * 2 * progress / MAX;
        Path path = new Path();
        path.moveTo(l, t);
        float[][] corners = {{r, t, w}, {r, b, h}, {l, b, w}, {l, t, h}};
        float x = l, y = t;
        for (float[] c : corners) {
            if (left <= 0) {
                break;
            }
            float part = Math.min(left, c[2]);
            x += (c[0] - x) * part / c[2];
            y += (c[1] - y) * part / c[2];
            path.lineTo(x, y);
            left -= part;
        }
        canvas.drawPath(path, progressPaint);
    }
}
