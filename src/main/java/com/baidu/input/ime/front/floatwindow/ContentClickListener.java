/*
 * Handles the quick input panel's finish button: it starts the content slide-out through the
 * window manager, then refreshes the float window.
 */
package com.baidu.input.ime.front.floatwindow;

import android.view.View;

class ContentClickListener implements View.OnClickListener {
    final FloatContentView contentView;

    ContentClickListener(FloatContentView view) {
        this.contentView = view;
    }

    @Override
    public void onClick(View v) {
        contentView.windowManager.animateContentHide();
        contentView.windowManager.refreshFloat(contentView.mContext);
    }

}
