package com.baidu;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import java.io.File;

/**
 * The plugin config read from the manifest of a plugin archive.
 */
public class ApkPluginConfig implements PluginConfig {

    private final PackageInfo packageInfo;

    public ApkPluginConfig(Context context, File apkFile) {
        // Only activities, services and metadata are requested, so the other component arrays of
        // packageInfo stay null.
        packageInfo = context.getPackageManager().getPackageArchiveInfo(
                apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES
                        | PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
        // getPackageArchiveInfo answers null for a file it cannot parse; failing here lets every
        // getter read packageInfo without a null check.
        if (packageInfo == null) {
            throw new IllegalArgumentException("Cannot parse the plugin apk: " + apkFile);
        }
    }

    public String getPackageName() {
        return packageInfo.packageName;
    }

    public String getApplicationClassName() {
        return packageInfo.applicationInfo == null ? null
                : packageInfo.applicationInfo.className;
    }

    /**
     * The first activity the manifest declares.
     */
    public String getDefaultActivityName() {
        // Null when the manifest declares no activity.
        return packageInfo.activities == null || packageInfo.activities.length == 0 ? null
                : packageInfo.activities[0].name;
    }

    public Bundle getMetaData() {
        return packageInfo.applicationInfo == null ? null
                : packageInfo.applicationInfo.metaData;
    }

    public ActivityInfo getActivityInfo(String activityClassName) {
        if (packageInfo.activities != null) {
            for (ActivityInfo info : packageInfo.activities) {
                // Matches the full class name exactly; a null argument matches nothing and gives
                // null.
                if (info.name.equals(activityClassName)) {
                    return info;
                }
            }
        }
        return null;
    }

    public ServiceInfo getServiceInfo(String serviceClassName) {
        if (packageInfo.services != null) {
            for (ServiceInfo info : packageInfo.services) {
                if (info.name.equals(serviceClassName)) {
                    return info;
                }
            }
        }
        return null;
    }

    public int getActivityFlag(String activityClassName) {
        ActivityInfo info = getActivityInfo(activityClassName);
        if (info != null) {
            // getThemeResource already falls back to the application theme when the activity sets
            // none.
            return info.getThemeResource();
        }
        // An activity the manifest does not declare gets the application theme, or 0 without one.
        return packageInfo.applicationInfo == null ? 0 : packageInfo.applicationInfo.theme;
    }
}
