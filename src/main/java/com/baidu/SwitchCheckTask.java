/*
 * Runnable that runs only when a service is present, dock input is off and more than one mode
 * exists. Then, while holding the popup's lock, it refreshes the handwriting switch with false and
 * redisplays the current input mode, unless the editor is missing or showing.
 */
package com.baidu;

import com.baidu.input.pub.AppState;

// 弹窗未显示时才刷新手写切换状态
class SwitchCheckTask implements Runnable {
    final TouchPanel owner;
    SwitchCheckTask(TouchPanel o) {
        owner = o;
    }  
    public final void run() {
        if (owner.service != null && !owner.service.imeSettings.isDockInput() && owner.service.imeSettings.modeCount > 1) {
            if (owner.popup != null) {
                synchronized (owner.popup) {
                    if (AppState.editor == null
                            || AppState.editor.isShowing()) return;
                    owner.service.refreshSwitchWithHW(false);
                    owner.showMode(owner.inputMode, false);
                }
            }
        }
    }
}
