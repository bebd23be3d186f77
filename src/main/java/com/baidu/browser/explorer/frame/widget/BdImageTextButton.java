package com.baidu.browser.explorer.frame.widget;

import android.content.Context;

import com.baidu.browser.explorer.frame.menu.BdFrameMenuButton;

/**
 * The icon-above-text button of the pop menu. It takes the size it is measured with, where the
 * frame menu's button is always 58dp square.
 */
public class BdImageTextButton extends BdFrameMenuButton {

    public BdImageTextButton(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode is ignored, and the spec sizes are taken as they are, even for AT_MOST or
        // UNSPECIFIED.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }
}
