/*
 * Builds each floating-window view with a plain constructor, one method per view type; the methods
 * are non-final, so a subclass can supply different views.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.Context;

/**
 * FloatViewFactory is a factory for FloatManager building internal view.
 */
public class FloatViewFactory {
    
    public FloatHotspotView createHotspotView(Context context) {
        return new FloatHotspotView(context);
    }

    public FloatContentView createContentView(Context context) {
        return new FloatContentView(context);
    }

    public FloatSideIcon createSlipHintView(Context context) {
        return new FloatSideIcon(context);
    }

    public FloatIconView createIconView(Context context) {
        return new FloatIconView(context);
    }
}
