package com.baidu.browser.explorer.webview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame with a fixed background color. It consumes every touch that reaches it, so touches do
 * not pass to views behind it.
 */
public class FullscreenContainer extends FrameLayout
{
    public FullscreenContainer(final Context context) {
        super(context);
        this.setBackgroundColor(-16777216);
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        return true;
    }
}
