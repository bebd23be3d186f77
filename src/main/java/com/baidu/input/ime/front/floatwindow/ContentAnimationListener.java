/*
 * Listener for the panel's slide-out animations: it makes sure the panel root is visible while the
 * slide runs, then asks the window manager to hide the content window once the slide ends.
 */
package com.baidu.input.ime.front.floatwindow;

import android.view.View;
import android.view.animation.Animation;

class ContentAnimationListener implements Animation.AnimationListener {
    final FloatContentView contentView;

    ContentAnimationListener(FloatContentView view) {
        this.contentView = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        contentView.root.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs only after the slide has finished, so the panel stays on screen for the whole
        // slide-out.
        contentView.windowManager.hideContent();
    }
}
