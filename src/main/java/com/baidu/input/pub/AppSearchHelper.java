/*
 * Static helpers for an app-search feature: boolean settings in a private SharedPreferences file
 * named "appsearch", an Intent that opens ImeUpdateActivity, a lazily read asset name list, an
 * installed-package check, and three SettingsFileWriter instances chosen by a store id of 0, 1 or
 * 2. saveStore and updateStore share those writers. Whichever call first sees an id creates its
 * writer, and later calls reuse that static instance, so updateStore and a later saveStore act on
 * one object. Ids outside 0–2 do nothing.
 */
package com.baidu.input.pub;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.baidu.SettingsFileWriter;
import com.baidu.input_epd.ImeUpdateActivity;

import java.util.List;

public final class AppSearchHelper {
    /**
     * Writer for store id 0. It is null until the first saveStore or updateStore with that id, and
     * is then shared by every caller of this class.
     */
    public static SettingsFileWriter primaryStore;

    public static SettingsFileWriter secondaryStore;

    public static SettingsFileWriter tertiaryStore;


    public static boolean pendingFlag = false;

    public static boolean showPrompt = true;

    public static boolean useCache = true;

    public static boolean forceUpdate = false;

    /**
     * Filled by initAssets, and stays null until a read returns a non-null array.
     */
    public static String[] assetNames = null;


    /**
     * Writes through commit(), which finishes the write before returning; its success result is
     * not checked. The file is the same one that getPreference reads.
     */
    public static final void setPreference(Context context,
                                           String key,
                                           boolean arg) {
        SharedPreferences sp = context.getSharedPreferences("appsearch", Context.MODE_PRIVATE);
        if (sp != null){
            SharedPreferences.Editor spEdit = sp.edit();
            spEdit.putBoolean(key, arg);
            spEdit.commit();
        }
    }

    /**
     * Returns the stored value, or defaultValue when the key was never written.
     */
    public static final boolean getPreference(Context context,
                                              String key,
                                              boolean defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("appsearch", Context.MODE_PRIVATE);
        if (sp != null){
            return sp.getBoolean(key, defaultValue);
        }
        return true;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the Intent start from a non-Activity context such as a service.
     * CLEAR_TOP reuses an existing ImeUpdateActivity and closes the activities above it. The
     * "type" extra is stored as a byte, so it must be read with getByteExtra.
     */
    public static final Intent createUpdateIntent(Context context, int actionId){
        Intent intent = new Intent(context, ImeUpdateActivity.class);
        intent.putExtra("type", (byte)22);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * After one non-null result, later calls return without reading again. A null result leaves
     * the field null, so the next call retries.
     */
    public static final void initAssets(Context context){
        if (assetNames == null){
            assetNames = SysFileManager.read(context, "as");
        }
    }

    public static final void prepare(Context context){
    }

    public static final boolean isAppSearchInstalled(Context context){
        return isPackageInstalled(context, "com.baidu.appsearch");
    }

    /**
     * Returns false until setPreference has stored true under "isAllowed".
     */
    public static final boolean isSearchAllowed(Context context){
        return getPreference(context, "isAllowed", false);
    }

    /**
     * Scans every package from getInstalledPackages(0) and compares names ignoring case, so the
     * cost grows with the number of installed packages.
     */
    private static final boolean isPackageInstalled(Context context, String pckName) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size() ; ++i ) {
            PackageInfo packageInfo = packageInfos.get(i);
            if (packageInfo.packageName.equalsIgnoreCase(pckName)) {
                return true;
            }
        }
        return false;
    }

    public static final void saveStore(Context context, byte storeId){
        switch (storeId) {
            case 0:
                if (primaryStore == null) {
                    primaryStore = new SettingsFileWriter(context, storeId);
                }
                if (primaryStore != null){
                    primaryStore.save();
                }
                break;
            case 1:
                if (secondaryStore == null) {
                    secondaryStore = new SettingsFileWriter(context, storeId);
                }
                if (secondaryStore != null){
                    secondaryStore.save();
                }
                break;
            case 2:
                if (tertiaryStore == null) {
                    tertiaryStore = new SettingsFileWriter(context, storeId);
                }
                if (tertiaryStore != null){
                    tertiaryStore.save();
                }
                break;
            default:
        }
    }

    /**
     * Calls setByte(item, arg) on the writer for storeId. saveStore with the same id later calls
     * save() on that same instance.
     */
    public static final void updateStore(Context context, byte storeId, byte item, byte arg){
        switch (storeId) {
            case 0:
                if (primaryStore == null) {
                    primaryStore = new SettingsFileWriter(context, storeId);
                }
                if (primaryStore != null){
                    primaryStore.setByte(item, arg);
                }
                break;
            case 1:
                if (secondaryStore == null) {
                    secondaryStore = new SettingsFileWriter(context, storeId);
                }
                if (secondaryStore != null){
                    secondaryStore.setByte(item, arg);
                }
                break;
            case 2:
                if (tertiaryStore == null) {
                    tertiaryStore = new SettingsFileWriter(context, storeId);
                }
                if (tertiaryStore != null){
                    tertiaryStore.setByte(item, arg);
                }
                break;
            default:
        }
    }
}
