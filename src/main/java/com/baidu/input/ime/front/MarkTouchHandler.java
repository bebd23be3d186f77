/*
 * Draws a tappable label inside a rectangle and tracks touches on it, reporting a click through
 * ClickCallback. The owning view calls drawLabel from onDraw and handleTouch for each touch event,
 * passing the same rectangle to both. handleTouch updates the pressed flag and asks the view to
 * redraw that area, so the next drawLabel picks the pressed or the normal nine-patch background.
 * Both backgrounds are decoded on first use and kept until reset, which also drops the callback so
 * later releases fire nothing.
 */
package com.baidu.input.ime.front;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

public class MarkTouchHandler
{
    protected boolean pressed = false;
    protected ClickCallback listener;
    
    private NinePatch pressedBackground;
    private NinePatch downloadBackground;
    private Context mContext;
    
    public MarkTouchHandler(Context aContext, ClickCallback aListener) {
        mContext = aContext;
        listener = aListener;
    }

    /**
     * Edges count as inside: a point exactly on the right or bottom edge is accepted, unlike
     * Rect.contains.
     */
    private boolean contains(Rect rect, float x, float y) {
        if (x < rect.left || x > rect.right || y < rect.top || y > rect.bottom) return false;
        return true;
    }

    public void drawLabel(Canvas canvas, String text, Rect mMarkRect, int textSize, Paint paint) {
        if (mMarkRect == null) return;
        if (pressed) {
            if (pressedBackground == null) {
                Bitmap b = BitmapFactory.decodeResource(mContext.getResources(),
                      R.drawable.theme_mark_background_pressed);
                pressedBackground = new NinePatch(b, b.getNinePatchChunk(), null);
            }
            pressedBackground.draw(canvas, mMarkRect);
        } else {
            if (downloadBackground == null) {
                Bitmap b = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.theme_mark_background_download);
                downloadBackground = new NinePatch(b, b.getNinePatchChunk(), null);
            }
            downloadBackground.draw(canvas, mMarkRect);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFFFFFFFF);
        // The baseline sits half the text size below the centre, less AppState.fontOS, so the
        // glyphs appear roughly centred vertically.
        canvas.drawText(text,mMarkRect.centerX(), mMarkRect.centerY() + (textSize >> 1) - AppState.fontOS, paint);
    }

    public void handleTouch(MotionEvent motionEvent, View view, Rect mMarkRect) {
        switch(motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressed = contains(mMarkRect, motionEvent.getX(), motionEvent.getY());
            break;
        case MotionEvent.ACTION_UP:
            pressed = contains(mMarkRect, motionEvent.getX(), motionEvent.getY());
            // A click fires only when the finger lifts inside the rectangle; pressed is then
            // cleared so the next draw shows the normal background.
            if (pressed && listener != null) listener.onMarkClick();
            pressed = false;
            break;
        default:
            // Moves and other actions can only turn pressed off: once the finger leaves, coming
            // back does not press the label again until a new down.
            if (!pressed) break;
            pressed = contains(mMarkRect, motionEvent.getX(), motionEvent.getY());
            break;
        }
        // Redraws just the label's area after every event; unlike drawLabel, handleTouch needs a
        // non-null rectangle.
        view.postInvalidate(mMarkRect.left, mMarkRect.top, mMarkRect.right, mMarkRect.bottom);
    }

    public void reset() {
        downloadBackground = pressedBackground = null;
        listener = null;
    }

}
