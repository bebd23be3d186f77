/*
 * Finishes the show sequence once the rise ends. It switches the panel to UP, fits the panel above
 * the soft keyboard, and only then enables closing through upReady.
 */
package com.baidu.input.ime.front.floatwindow;

import android.view.animation.Animation;

import com.baidu.input.pub.AppState;

class UpAnimationEndListener implements Animation.AnimationListener {
    final FloatContentView contentView;

    UpAnimationEndListener(FloatContentView view) {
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
        // UP moves the margins to x 0 and the keyboard-aware height, matching where fill-after
        // left the rise.
        contentView.setState(ContentState.UP);
        // In portrait with no keyboard visible, the keyboard is requested first. Its height is
        // read 10 ms later, because it is not known yet.
        if (!AppState.imeService.keyboardView.isShown() && AppState.isPortrait) {
            contentView.quickInputView.showSoftKeyboard();
            contentView.mHandler.postDelayed(new UpOffsetRunnable(this), 10); // re-check keyboard height shortly after showing it
        } else {
            // Otherwise the height is checked now, and the panel moves only if the height changed.
            if (contentView.updateKeyboardHeight()) {
                contentView.offsetY = contentView.getUpOffsetY();
                contentView.updateInputMargins();
            }
        }
        contentView.upReady = true;
    }
}
