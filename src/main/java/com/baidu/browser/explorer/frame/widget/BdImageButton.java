package com.baidu.browser.explorer.frame.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * An icon centred at its own size, drawn half transparent while pressed.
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
            int w = Math.min(icon.getIntrinsicWidth() < 0 ? getWidth() : icon.getIntrinsicWidth(), getWidth());
            int h = Math.min(icon.getIntrinsicHeight() < 0 ? getHeight() : icon.getIntrinsicHeight(), getHeight());
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            icon.setBounds(left, top, left + w, top + h);
            icon.setAlpha(pressed ? 0x80 : 0xff);
            icon.draw(canvas);
        }
    }
}
