package com.baidu.browser.explorer.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view that draws itself and keeps its own pressed flag: down presses it, leaving the view or
 * cancelling releases it, and lifting the finger while pressed clicks it. A disabled view
 * behaves as a plain View.
 */
public class BdView extends View {

    /** True while a finger is down on the enabled view; subclasses draw the pressed look. */
    protected boolean pressed;

    public BdView(Context context) {
        super(context);
    }

    public BdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressedState(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the bounds releases the press for the rest of the gesture. Coming back
                // does not press again, so the later up gives no click.
                if (event.getX() < 0 || event.getY() < 0
                        || event.getX() > getWidth() || event.getY() > getHeight()) {
                    setPressedState(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only an up that ends a press still inside the view counts as a click.
                if (pressed) {
                    setPressedState(false);
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressedState(false);
                break;
            default:
                break;
        }
        // Every event is consumed while enabled, so the view keeps getting the gesture after down.
        return true;
    }

    private void setPressedState(boolean state) {
        // The view is redrawn only when the flag actually changes.
        if (pressed != state) {
            pressed = state;
            invalidate();
        }
    }
}
