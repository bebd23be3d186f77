package com.baidu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.baidu.android.appswitchsdk.utils.BdLog;
import com.baidu.android.appswitchsdk.utils.BdResConstants;

import java.io.File;

/**
 * What the browser's download prompt checks and starts.
 */
public final class DownloadUtils {

    private DownloadUtils() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        return AppUtils.isAppInstalled(context, packageName);
    }

    /**
     * Opens the url in the app when it is installed; otherwise installs the app from the
     * downloaded package.
     */
    public static void launchApp(Activity activity, String url, String packageName) {
        Intent intent;
        // When installed, the url opens in that app only. Otherwise the package at
        // DOWNLOAD_PATH_FILE goes to the system installer, and url is not used.
        if (isInstalled(activity, packageName)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(packageName);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(BdResConstants.DOWNLOAD_PATH_FILE)),
                    "application/vnd.android.package-archive");
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            BdLog.printStackTrace(e);
        }
    }

    /**
     * The active network, or null when there is none.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo itself returns null when there is no active network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isWifi(NetworkInfo info) {
        // False for null, so no network is never Wi-Fi; mobile and other network types are false
        // too.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
