/*
 * Consumes every touch on the view it is attached to by returning true, so that view's own touch
 * handling never runs.
 */
package com.baidu.input.layout.store.plugin;

import android.view.MotionEvent;
import android.view.View;

class PluginDetailTouchListener implements View.OnTouchListener {

    final PluginDetailView detailView;
    
    PluginDetailTouchListener(PluginDetailView detailView) {
        this.detailView = detailView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

}
