/*
 * Receiver that closes the theme activity on the launcher entry broadcast, or on a close-theme
 * broadcast sent for a different activity instance.
 */
package com.baidu.input_epd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ThemeCloseReceiver extends BroadcastReceiver {
    final ImeThemeActivity activity;

    ThemeCloseReceiver(ImeThemeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.baidu.input.entry.launcer".equals(intent.getAction())) {
            activity.unregisterReceiver(activity.receiver);
            activity.receiver = null;
            // Only the launcher path resets resourcesLoaded.
            activity.resourcesLoaded = false;
            activity.finish();
        } else if ("action_close_theme_activity".equals(intent.getAction())
                && activity.hashCode() != intent.getIntExtra("key_hashcode", 0)) {
            // The key_hashcode extra, which defaults to 0, names the sender. For example, a
            // broadcast carrying 123 closes every theme activity except the one whose hashCode is
            // 123.
            activity.unregisterReceiver(activity.receiver);
            activity.receiver = null;
            activity.finish();
        }
    }
}
