package com.baidu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.baidu.android.appswitchsdk.utils.BdLog;

import java.io.File;

/**
 * Package, storage and intent helpers of the in-app browser.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // Flags 0: only whether the package exists matters; NameNotFoundException means it is
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The external storage directory, or null while it is not mounted.
     */
    public static File getExternalStorage(Context context) {
        // Checked on each call, since storage can be mounted or removed at any time.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * Hands the url to the given app, or to any app that views it when that one is not installed.
     */
    public static void shareTo(Activity activity, String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (isAppInstalled(activity, packageName)) {
            intent.setPackage(packageName);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app views the url, the failure is logged and the call returns quietly.
            BdLog.printStackTrace(e);
        }
    }

    /**
     * The page a "bds://openurl?url=..." link asks to open.
     */
    public static String getOpenUrl(Context context, String url) {
        // The context is not used. A url without a "url" parameter gives null, and the value comes
        // back decoded, so "%2F" reads as "/".
        return Uri.parse(url).getQueryParameter("url");
    }
}
