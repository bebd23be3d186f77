package com.baidu.android.appswitchsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.baidu.DownloadUtils;

import java.io.File;
import java.util.List;

/**
 * Names, paths and resource lookups of the app switch screen. Resources are found by name in the
 * host app's package.
 */
public final class BdResConstants {
    /**
     * The preferences of the app switch; BdAppSwitchManager.init appends its service type.
     */
    public static String PREFERENCE_NAME = "com.baidu.android.appswitchsdk:web";

    /** Where the browser package is downloaded; ends with a separator. */
    public static final String DOWNLOAD_PATH_FOLDER = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "baidu" + File.separator + "appswitch" + File.separator;

    /**
     * startDownload deletes this file, and the same name with ".dltmp" added, before each new
     * task.
     */
    public static final String DOWNLOAD_PATH_FILE = DOWNLOAD_PATH_FOLDER + "browser.apk";

    private BdResConstants() {
    }

    public static int getResourceId(Context context, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists, and the same
        // holds for the lookups below.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getStringResources(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getLayoutResources(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getDrawableResources(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getResourceDimen(Context context, String name) {
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }

    /**
     * Reads a dotted version of up to four numbers, one byte each, so "4.5.0.1" is 0x04050001 and
     * "4.5" is 0x04050000. A part that is not a number throws NumberFormatException.
     */
    public static long ipToLong(String version) {
        String[] parts = version.trim().split("\\.");
        long value = 0;
        for (int i = 0; i < 4; i++) {
            // Each part moves the value 8 bits, so parts are meant to stay within 0 to 255; a
            // larger part carries, making "1.256" equal to "2.0".
            value = (value << 8) + (i < parts.length ? Long.parseLong(parts[i].trim()) : 0);
        }
        return value;
    }

    public static boolean isWifiAvaialbe(Context context) {
        return DownloadUtils.isWifi(DownloadUtils.getNetworkInfo(context));
    }

    /**
     * The activities that can be started with the intent.
     */
    public static List<ResolveInfo> getSupportActivities(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only the activities that accept CATEGORY_DEFAULT, the ones an
        // implicit startActivity can reach.
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }
}
