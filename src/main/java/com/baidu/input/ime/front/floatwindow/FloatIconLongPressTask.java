/*
 * Sets the shared longPressed flag, which the icon touch listener checks on MOVE before it drags
 * the icon, then gives vibration feedback.
 */
package com.baidu.input.ime.front.floatwindow;

// 长按触发后标记状态并通知图标
class FloatIconLongPressTask implements Runnable {
    final FloatIconView iconView;

    FloatIconLongPressTask(FloatIconView iconView) {
        this.iconView = iconView;
    }

    @Override
    public void run() {
        iconView.longPressed = true;
        iconView.vibrateFeedback();
    }
}
