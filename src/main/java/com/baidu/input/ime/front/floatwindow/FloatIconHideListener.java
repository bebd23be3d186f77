/*
 * Animation callback in which only onAnimationEnd acts; start and repeat are no-ops, so the hide
 * happens once, when the animation finishes.
 */
package com.baidu.input.ime.front.floatwindow;

import android.view.View;
import android.view.animation.Animation;

// hide动画完成后隐藏悬浮图标图层
class FloatIconHideListener implements Animation.AnimationListener {
    final FloatIconView iconView;

    FloatIconHideListener(FloatIconView iconView) {
        this.iconView = iconView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE drops the container from layout before the window manager takes the icon window
        // away, so both the view and its window end up hidden.
        iconView.container.setVisibility(View.GONE);
        iconView.windowManager.hideIcon();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
