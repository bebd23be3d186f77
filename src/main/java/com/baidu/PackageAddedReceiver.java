package com.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Waits for the store app to be installed, then hands it the update download and stops
 * listening.
 */
final class PackageAddedReceiver extends BroadcastReceiver {

    final AppUpdateDialog dialog;

    PackageAddedReceiver(AppUpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data is "package:<name>".
        if (intent.getData() != null
                && "com.baidu.appsearch".equals(intent.getData().getSchemeSpecificPart())) {
            // The receiver must have been registered on the application context, or unregistering
            // throws.
            context.getApplicationContext().unregisterReceiver(this);
            dialog.launchAppSearchDownload(context);
        }
    }
}
