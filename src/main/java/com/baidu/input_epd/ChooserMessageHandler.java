/*
 * Handler that reads bit flags from msg.what to rebuild the input-type chooser list or to play an
 * uninstall animation for one input type.
 */
package com.baidu.input_epd;

import android.os.Handler;
import android.os.Message;

import com.baidu.input.ime.inputtype.InputTypeManager;

class ChooserMessageHandler extends Handler {
    final ImeInputChooserActivity activity;

    ChooserMessageHandler(ImeInputChooserActivity activity) {
        this.activity = activity;
    }

    /**
     * Both bits may be set in one message, and then the rebuild runs before the animation.
     */
    @Override
    public void handleMessage(Message msg) {
        // 第0位: 重建列表
        if ((msg.what & 1) != 0) {
            if (activity.rootLayout != null) {
                activity.rootLayout.removeAllViews();
                // The manager states are reset before the activity reloads them, so buildContent
                // works from fresh data.
                InputTypeManager.getInstance().initStates();
                activity.loadTypeStates();
                activity.buildContent();
            }
        }

        // 第1位: 卸载动画，类型存放在16~23位
        if ((msg.what & 2) != 0) {
            // For example msg.what 0x00050002 gives (0x00050002 >> 16) & 255 = 5, so type 5 is
            // animated and no rebuild happens.
            int inputType = msg.what >> 16 & 255;
            activity.showUninstallAnimation(inputType);
        }
    }
}
