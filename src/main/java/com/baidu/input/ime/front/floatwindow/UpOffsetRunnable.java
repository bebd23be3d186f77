/*
 * Delayed keyboard height check after the keyboard is shown. The panel is repositioned only when
 * updateKeyboardHeight reports a new height.
 */
package com.baidu.input.ime.front.floatwindow;

class UpOffsetRunnable implements Runnable {
    final UpAnimationEndListener listener;

    UpOffsetRunnable(UpAnimationEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.contentView.updateKeyboardHeight()) {
            listener.contentView.offsetY = listener.contentView.getUpOffsetY();
            listener.contentView.updateInputMargins();
        }
    }
}
