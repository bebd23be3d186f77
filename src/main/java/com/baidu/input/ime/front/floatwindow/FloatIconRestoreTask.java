/*
 * Runs on the icon view's handler 100 ms after a drag is released: it replays the show animation,
 * then hides the hotspot window and refreshes it, in that order.
 */
package com.baidu.input.ime.front.floatwindow;

// 拖动松手后恢复图标显示并刷新热点
class FloatIconRestoreTask implements Runnable {
    final FloatIconTouchListener touchListener;

    FloatIconRestoreTask(FloatIconTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        touchListener.iconView.startAnimationShow(true);
        touchListener.iconView.windowManager.hideHotspot();
        touchListener.iconView.windowManager.refreshHotspot();
    }
}
