package com.baidu.input_epd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.input.pub.AppState;

/**
 * Registered by ImeService_EPD.registerAppRec while app recommendation is on: an app installed or
 * changed (for example one the recommendation list offered) may be a new home screen, so the
 * service's list of home packages is brought up to date.
 */
public final class ImeAppRecommendReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a "package:" data URI. Ones without data, and any arriving
        // before the service exists, are ignored.
        if (AppState.imeService != null && intent != null && intent.getData() != null) {
            AppState.imeService.updateHomePackages();
        }
    }
}
