/*
 * Broadcast receiver that closes the general setting activity, unregistering itself first, on a
 * phone state change or on the launcher entry broadcast while the activity is paused.
 */
package com.baidu.input_epd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

class GeneralSettingReceiver extends BroadcastReceiver {
    final ImeFrontGeneralSettingActivity activity;

    GeneralSettingReceiver(ImeFrontGeneralSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Because && binds tighter than ||, a phone state change finishes the activity even when
        // it is not paused.
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()) ||
                "com.baidu.input.entry.launcer".equals(intent.getAction()) &&
                activity.paused) {
            // The null check and the reset keep the receiver from being unregistered twice.
            if (activity.receiver != null) {
                activity.unregisterReceiver(activity.receiver);
                activity.receiver = null;
            }

            activity.finish();
        }
    }
}
