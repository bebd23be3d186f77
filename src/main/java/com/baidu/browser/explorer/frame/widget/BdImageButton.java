package com.baidu.browser.explorer.frame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon centred at its own size (at most the view's), drawn half transparent while pressed.
 */
public class BdImageButton extends BdView {

    private Drawable icon;

    public BdImageButton(Context context) {
        super(context);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon != null) {
            // An icon without its own size, or a larger one, fills the view.
            int w = icon.getIntrinsicWidth() > 0 ? Math.min(icon.getIntrinsicWidth(), getWidth()) : getWidth();
            int h = icon.getIntrinsicHeight() > 0 ? Math.min(icon.getIntrinsicHeight(), getHeight()) : getHeight();
            // For example, a 100x60 view with a 48x48 icon gives the bounds 26,6 to 74,54.
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            icon.setBounds(left, top, left + w, top + h);
            // Alpha is set on every draw, so releasing the press brings back full opacity.
            icon.setAlpha(pressed ? 0x80 : 0xff);
            icon.draw(canvas);
        }
    }
}
