/*
 * Runs the float-window actions that FloatWindowManager.onReceiveAction posts with a delay,
 * calling back into the same manager. Each message code picks one action. 1 removes every float
 * view. 2 replays the last show and closes the content panel. 3 closes the panel, shows the icon
 * in dragging mode and hides the soft keyboard. 4 shows the windows unless the panel is open. 5
 * reacts to the phone state carried in arg1.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.input.pub.AppState;

class FloatWindowHandler extends Handler {

    /**
     * The manager whose methods every message calls; the static FloatWindowManager.mContext it
     * also reads is set in that manager's constructor.
     */
    final FloatWindowManager manager;

    FloatWindowHandler(FloatWindowManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message message) {
        // Only case 4 uses this flag; it stays false unless arg1 is exactly 1.
        boolean flag = false;
        switch (message.what) {
            // 移除所有浮窗
            case 1:
                this.manager.removeAllViews();
                break;
            case 2:
                this.manager.refreshFloat(FloatWindowManager.mContext);
                this.manager.hideContent();
                break;
            case 3:
                this.manager.hideContent();
                this.manager.showFloatWindows(FloatWindowManager.mContext,true);
                // Guarded because AppState.imeService can be null, and only then is the keyboard
                // hide skipped.
                if (AppState.imeService != null) {
                    AppState.imeService.hideSoft(true);
                }
                break;
            case 4:
                if (!this.manager.isContentShown()) {
                    FloatWindowManager floatManager = this.manager;
                    Context context = FloatWindowManager.mContext;
                    int showArg = message.arg1;
                    if (showArg == 1) {
                        flag = true;
                    }
                    floatManager.showFloatWindows(context, flag);
                }
                break;
            case 5:
                // PhoneCallListener sends 1 for ringing, so the panel is closed and nothing else
                // happens; 0 (idle) replays the last show; any other arg1 does nothing.
                if (1 == message.arg1) {
                    this.manager.hideContent();
                    return;
                }
                if (message.arg1 == 0) {
                    this.manager.refreshFloat(FloatWindowManager.mContext);
                }
                break;
            default:
                break;
        }

    }
}
