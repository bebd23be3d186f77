/*
 * Handles touches on the hotspot strip. A press that lands over the visible soft keyboard is
 * marked active and forwarded to dispatchToTarget, along with each later event of that gesture,
 * until UP or CANCEL. Otherwise a horizontal swipe past 20 px shows the content window and moves
 * both it and the icon. On UP, a swipe shorter than half the content width collapses it; a longer
 * one opens the content and hides the hotspot, the icon and the side hint.
 */
package com.baidu.input.ime.front.floatwindow;

import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;

class HotspotTouchListener implements View.OnTouchListener {

    final FloatHotspotView hotspotView;

    // 记录按下时的x坐标
    private int downRawX;

    HotspotTouchListener(FloatHotspotView hotspotView) {
        this.hotspotView = hotspotView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // active bypasses the switch, so a forwarded gesture never reaches the swipe logic; it
        // clears itself on UP or CANCEL.
        if (hotspotView.active) {
            hotspotView.dispatchToTarget((int) event.getRawX(),
                    (int) event.getRawY(), event.getAction());
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                hotspotView.active = false;
            }
            return false;
        }

        // lastX is updated before the switch, so UP measures distance from the final position.
        hotspotView.lastX = (int) event.getRawX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 横向移动超过阈值后拖出内容区域
                int horizentalDistance = Math.abs(hotspotView.lastX
                        - downRawX);
                // The distance is absolute, so a swipe works in either direction once it reaches
                // 21 px.
                if (horizentalDistance > 20) {
                    // pressed makes showContent run once per gesture and tells UP that a drag
                    // happened.
                    if (!hotspotView.pressed) {
                        hotspotView.windowManager.showContent(hotspotView.mContext,
                                false, false);
                        hotspotView.pressed = true;
                    }

                    hotspotView.windowManager.moveContent(horizentalDistance);
                    hotspotView.windowManager.moveIconTo(horizentalDistance);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                hotspotView.active = false;

                // 判断是否要转发给软键盘,按下的坐标在软键盘的区域内则直接转发
                if (AppState.imeService.keyboardView.isShown()) {
                    // baseY is the top of the keyboard area: screen height minus keyboard and
                    // candidate bar heights, and minus a positive input bar height in inline mode;
                    // for example, 1920 - 600 - 100 = 1220.
                    hotspotView.baseY = (short) (AppState.screenH
                            - AppState.lastSoftH - AppState.candBackH);

                    if (ImeService_EPD.inputCore.inlineMode) {
                        if (AppState.inputBarH > 0) {
                            hotspotView.baseY -= AppState.inputBarH;
                        }
                    }

                    // The DOWN itself is forwarded too, and returning early skips recording
                    // downRawX for this gesture.
                    if (event.getRawY() > hotspotView.baseY) {
                        hotspotView.active = true;
                        hotspotView.dispatchToTarget((int) event.getRawX(),
                                (int) event.getRawY(), event.getAction());
                        return false;
                    }

                }

                downRawX = (int) event.getRawX();
                hotspotView.pressed = false;
                break;
            case MotionEvent.ACTION_UP:
                if (hotspotView.pressed) {
                    // The signed distance is computed, but only its size is compared: with a half
                    // width of 300, a 250 px swipe either way collapses the content, while 300
                    // opens it.
                    int distance = hotspotView.lastX - downRawX;
                    int distanceAbs = Math.abs(distance);
                    if (distanceAbs < hotspotView.windowManager
                            .getHalfContentWidth()) {
                        // 移动距离太小，收起内容区域
                        hotspotView.windowManager.hideContent();
                        hotspotView.windowManager
                                .forceUpdateIcon(hotspotView.shown);
                    } else {
                        hotspotView.windowManager.hideHotspot();
                        hotspotView.windowManager.hideIcon();

                        // 需要真正弹出显示内容
                        hotspotView.windowManager.showContent(hotspotView.mContext,
                                true, false);

                        // 更新快速选择中的状态
                        hotspotView.windowManager.getStateTracker().markHintDismissed();

                        hotspotView.windowManager.removeSideIcon();

                        // Which counter is added depends on hotspotView.shown at release; the
                        // update is skipped when prefs is null.
                        if (hotspotView.shown) {
                            if (AppState.prefs != null) {
                                AppState.prefs
                                        .addCount((short) 436);
                            }
                        } else {
                            if (AppState.prefs != null) {
                                AppState.prefs
                                        .addCount((short) 438);
                            }
                        }
                    }
                }

                // Cleared on every UP, whether the content opened, collapsed or was never dragged.
                hotspotView.pressed = false;
                hotspotView.active = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // 取消时刷新悬浮窗并重置状态
                hotspotView.windowManager.refreshFloat(hotspotView.mContext);
                hotspotView.windowManager.hideContent();
                hotspotView.pressed = false;
                hotspotView.active = false;
                break;
            default:
                break;
        }

        return false;
    }
}
