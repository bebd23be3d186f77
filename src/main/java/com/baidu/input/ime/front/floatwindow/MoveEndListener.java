/*
 * Chains the panel's show animation: when the horizontal slide ends, it starts the vertical rise
 * built by playAnimation on the same container.
 */
package com.baidu.input.ime.front.floatwindow;

import android.view.animation.Animation;

class MoveEndListener implements Animation.AnimationListener {
    private final FloatContentView contentView;

    MoveEndListener(FloatContentView view) {
        this.contentView = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // upAnimation must already be built. playAnimation creates it before starting the slide.
        contentView.inputContainer.startAnimation(contentView.upAnimation);
    }
}
