/*
 * Reacts to package-added broadcasts for AppSwitchActivity. When the added package is the header
 * package, it shows the header radio button again, hides the download controls, writes the intent
 * record with generateMD5File and closes the activity.
 */
package com.baidu.android.appswitchsdk.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class AppInstalledReceiver extends BroadcastReceiver {
    final AppSwitchActivity activity;

    AppInstalledReceiver(AppSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            String packageName = intent.getDataString();
            // The data string has the form "package:<name>", so endsWith matches the name even
            // with the scheme prefix in front.
            if (packageName.endsWith("com.baidu.browser.apps")) {
                activity.mBtnSelected.setVisibility(View.VISIBLE);
                activity.mBtnDownload.setVisibility(View.GONE);
                activity.mDownloadIndicator.setVisibility(View.GONE);

                activity.generateMD5File(activity.mTargetIntent);

                activity.finish();
            }
        }
    }
}
