/*
 * Drives the floating icon from raw touch events, reading and writing flags held on the shared
 * FloatIconView (moved, longPressed, dragging, flingArmed, pressOnIcon) rather than keeping state
 * of its own. DOWN records the press point, decides whether the press is on the icon and whether
 * the fling handle is armed, and posts the pending task for a long press. MOVE either drags the
 * whole icon after a long press or, for an icon press, slides the content window sideways. UP ends
 * in one of three ways: docking after a drag, opening the content after an armed press, or passing
 * a sideways swipe to handleRelease.
 */
package com.baidu.input.ime.front.floatwindow;

import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.pub.AppState;

class FloatIconTouchListener implements View.OnTouchListener {

    final FloatIconView iconView;

    FloatIconTouchListener(FloatIconView iconView) {
        this.iconView = iconView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are screen based; subtracting the status bar height puts Y in the same
        // space as startY for every action.
        iconView.lastTouchX = (int) event.getRawX();
        iconView.lastTouchY = (int) event.getRawY() - iconView.getStatusBarHeight();

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // 1.拖拽后驻留到屏幕边缘
                // 2.竖向无明显移动，还原到默认位置
                // 3.触发长按后松手，显示内容
                if (iconView.moved) {
                    // The side comes from where the last recorded point lies, not from the drag
                    // direction: with a width of 1080, startX 500 sticks left and startX 540
                    // sticks right.
                    boolean stickLeft = (iconView.startX < iconView.windowManager
                            .getWidth() / 2);

                    int nx = stickLeft ? 0 : iconView.windowManager.getWidth();
                    // Within 10 px of the default height the icon snaps back to it: with a default
                    // of 300, startY 306 gives 300, while 312 stays 312.
                    int ny = (Math.abs(iconView.startY
                            - iconView.windowManager.getDefaultIconY()) < 10) ? iconView.windowManager
                            .getDefaultIconY() : iconView.startY;

                    // 左右还原
                    iconView.settings.setStickLeft(stickLeft);
                    // 上下还原
                    iconView.settings.setTopOffset(ny
                            - iconView.getStatusBarHeight());
                    // The window origin passed is the target point minus downX/downY, the touch
                    // offset inside the view.
                    iconView.windowManager.updateIconPosition(nx - iconView.downX, ny
                            - iconView.downY);

                    // 延迟执行边框以及图标的还原
                    iconView.mHandler.postDelayed(new FloatIconRestoreTask(
                            FloatIconTouchListener.this), 100);
                } else {
                    // Reached when the press began in the handle rect and never moved 20 px away
                    // before the long press, whether or not the long press fired; the pending task
                    // is removed so it cannot fire after release.
                    if (iconView.flingArmed) {
                        if (AppState.prefs != null) {
                            AppState.prefs
                                    .addCount((short) 434);
                        }
                        iconView.mHandler
                                .removeCallbacks(iconView.pendingTask);
                        iconView.setEnabled(false);

                        // 触发上下滑动以及长按准备出候选词的状态
                        iconView.windowManager.hideIcon();
                        iconView.windowManager.hideHotspot();
                        iconView.windowManager.showContent(iconView.mContext, true,
                                true);

                    } else {
                        // A swipe that started on the icon: handleRelease gets the absolute
                        // horizontal distance from the DOWN point, so left and right swipes of
                        // equal length are treated alike.
                        if (iconView.dragging) {
                            int distance = (int) event.getRawX()
                                    - iconView.lastX;
                            iconView.handleRelease(Math.abs(distance), true);
                        }
                    }
                }
                // These three flags are cleared on every UP whatever the branch; flingArmed and
                // pressOnIcon are left for the next DOWN to set.
                iconView.moved = false;
                iconView.longPressed = false;
                iconView.dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // 初始化标志位
                iconView.moved = false;
                iconView.longPressed = false;
                iconView.dragging = false;

                // 恢复图标显示
                iconView.startAnimationShow(true);

                // Unlike UP, cancel never docks, opens content or updates a counter: it shows the
                // float windows again and hides any partly dragged content.
                iconView.windowManager.showFloatWindows(iconView.mContext, true);
                iconView.windowManager.hideContent();

                break;
            case MotionEvent.ACTION_DOWN:
                // 初始化新的动作
                iconView.downX = (int) event.getX();
                iconView.downY = (int) event.getY();
                iconView.lastX = (int) event.getRawX();

                // 1-检查点击是否在按钮上
                if (iconView.settings.isIconAllowed()
                        && iconView.halfRect.contains(iconView.downX,
                        iconView.downY)) {
                    iconView.pressOnIcon = true;
                } else {
                    iconView.pressOnIcon = false;
                }

                // 2-检查是否在上下滑动区域内，准备长按
                if (iconView.settings.isFlingAllowed()
                        && iconView.handleRect.contains(iconView.downX,
                        iconView.downY)) {
                    // Removing before posting keeps at most one long-press callback queued, even
                    // if an earlier DOWN left one; it fires after 500 ms unless a move or UP
                    // removes it.
                    iconView.mHandler.removeCallbacks(iconView.pendingTask);
                    iconView.mHandler.postDelayed(iconView.pendingTask, 500);
                    iconView.flingArmed = true;
                } else {
                    iconView.flingArmed = false;
                }

                // startX/startY begin at the press point and follow the drag afterwards; UP uses
                // their final value to pick the docking side and height.
                iconView.startX = (int) event.getRawX();
                iconView.startY = (int) event.getRawY()
                        - iconView.getStatusBarHeight();

                iconView.moved = false;
                iconView.longPressed = false;
                iconView.dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 1-处于激活状态(长按状态)，继续执行拖拽功能
                if (iconView.flingArmed) {
                    // Armed path: before the long press fires, a 20 px move disarms; after it
                    // fires, a 20 px move from the last recorded point moves the icon.
                    if (iconView.longPressed) {
                        // 处于拖拽状态
                        int distanceX = Math.abs(iconView.lastTouchX
                                - iconView.startX);
                        int distanceY = Math.abs(iconView.lastTouchY
                                - iconView.startY);
                        // Either axis reaching 20 px is enough, so dx 5 and dy 20 moves the icon.
                        // Since startX/startY then take the current point, the next threshold is
                        // measured from here, not from DOWN.
                        if (distanceX >= 20 || distanceY >= 20) {
                            // 2-记录进入拖拽状态
                            iconView.moved = true;

                            // 3-移动悬浮框
                            iconView.windowManager.updateIconPosition(
                                    iconView.startX - iconView.downX,
                                    iconView.startY - iconView.downY);
                            iconView.startX = (int) event.getRawX();
                            iconView.startY = (int) event.getRawY()
                                    - iconView.getStatusBarHeight();

                            // 4-开始输入状态
                            int distance = (int) event.getRawX()
                                    - iconView.lastX;
                            // Unlike the drag step, this distance is measured from the DOWN
                            // point's raw x, and only its size is passed.
                            iconView.updatePartState(Math.abs(distance));

                        }
                    } else {
                        // 等待触发长按
                        int distanceX = Math.abs((int) event.getX()
                                - iconView.downX);
                        int distanceY = Math.abs((int) event.getY()
                                - iconView.downY);

                        // Moving 20 px on either axis in view-local coordinates, before the long
                        // press fires, cancels it and disarms; later moves then take the
                        // icon-press branch below if pressOnIcon is set.
                        if (distanceX >= 20 || distanceY >= 20) {
                            // 移动距离大取消长按触发
                            iconView.mHandler
                                    .removeCallbacks(iconView.pendingTask);
                            iconView.flingArmed = false; // 取消上下划动的准备
                        }
                    }
                } else {
                    // 判断是否按在图标上
                    if (iconView.pressOnIcon) {
                        // Only horizontal distance from the DOWN point counts, and it must exceed
                        // 20, so 21 px or more, before anything moves.
                        int distance = Math.abs((int) event.getRawX()
                                - iconView.lastX);
                        if (distance > 20) {
                            // The content window is shown once per gesture, on the first move past
                            // the threshold; dragging guards against a second show and tells UP to
                            // call handleRelease.
                            if (!iconView.dragging) {
                                iconView.windowManager.showContent(
                                        iconView.mContext, false, false);
                                iconView.dragging = true;
                            }

                            // Content and icon get the same absolute distance, so both follow the
                            // finger's horizontal offset whichever way it goes.
                            iconView.windowManager.moveContent(distance);
                            iconView.moveIcon(distance);
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Returning false lets the view's own onTouchEvent handle every event as well.
        return false;
    }
}
