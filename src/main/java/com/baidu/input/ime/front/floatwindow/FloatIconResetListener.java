/*
 * Animation callback in which only onAnimationEnd acts; the started flag is read when the
 * animation ends, not when it starts, so a start that happens mid-animation still suppresses the
 * reset.
 */
package com.baidu.input.ime.front.floatwindow;

import android.view.animation.Animation;

// 动画结束时若图标未处于启动状态则重置悬浮框
class FloatIconResetListener implements Animation.AnimationListener {
    final FloatIconView iconView;

    FloatIconResetListener(FloatIconView iconView) {
        this.iconView = iconView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!iconView.started) {
            iconView.reset();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
