/*
 * Singleton entry point that sets up the app-switch feature and exposes the stored always-selected
 * package. init registers a BdAppSwitchReceiver for the check-update action and fixes the
 * preference file name in BdResConstants. On the first init for that file it also broadcasts a
 * check-update request to the app's own package. showAppSwitch refuses to start anything until
 * init has set mHasInit. The always-package methods read and write the same "always_package" key
 * that the receiver fills from server config, and quit tears down the download helper and the
 * receiver that init registered.
 */
package com.baidu.android.appswitchsdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.android.appswitchsdk.app.AppSwitchActivity;
import com.baidu.android.appswitchsdk.app.BdAppSwitchReceiver;
import com.baidu.android.appswitchsdk.utils.BdDownloadHelper;
import com.baidu.android.appswitchsdk.utils.BdLog;
import com.baidu.android.appswitchsdk.utils.BdResConstants;

public final class BdAppSwitchManager {
    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile BdAppSwitchManager gInstance = null;
    /**
     * Set only at the end of init and never reset, so showAppSwitch keeps working after quit.
     */
    private boolean mHasInit = false;
    /**
     * Kept so quit can unregister the same object that init registered; it is null again once quit
     * has run.
     */
    private BdAppSwitchReceiver mAppSwitchReceiver = null;

    private BdAppSwitchManager() {
    }

    public static BdAppSwitchManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (gInstance == null) {
            synchronized (BdAppSwitchManager.class) {
                if (gInstance == null) {
                    gInstance = new BdAppSwitchManager();
                }
            }
        }

        return gInstance;
    }

    /**
     * This method should be called before showAppSwitch; on the first init it requests a configuration update.
     * @param context the application's Context.
     * @param quiet   whether the browser apk is downloaded in the background.
     * @param type    the service's tag.
     */
    public void init(Context context, boolean quiet, String type) {
        BdDownloadHelper.getInstance(context);
        mAppSwitchReceiver = new BdAppSwitchReceiver();
        // regist broadcast
        IntentFilter intentFilter = new IntentFilter("com.baidu.android.appswitchsdk.app.input.ACTION_CHECK_UPDATE");
        // Registered before the broadcast below is sent, so the first-init request reaches this
        // receiver.
        context.registerReceiver(mAppSwitchReceiver, intentFilter);

        // A null or empty type falls back to "web" for the broadcast extra.
        final String tag = TextUtils.isEmpty(type) ? "web" : type;
        // PREFERENCE_NAME is a shared static, so every later preference access in the manager and
        // the receiver uses the file chosen here; for example, type "news" gives
        // "com.baidu.android.appswitchsdk:news".
        BdResConstants.PREFERENCE_NAME = "com.baidu.android.appswitchsdk:" + type;
        SharedPreferences preferences = context.getSharedPreferences(BdResConstants.PREFERENCE_NAME,
                                              Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh preference file counts as a first init.
        boolean firstInit = preferences.getBoolean("first_init", true);   //Check if the first init.
        if (firstInit) {    //Send broadcast
            Intent intent = new Intent();
            intent.setAction("com.baidu.android.appswitchsdk.app.input.ACTION_CHECK_UPDATE");
            intent.putExtra("quiet", quiet);
            intent.putExtra("type", tag);
            // setPackage limits delivery of the broadcast to receivers inside this app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);

            // The flag is written after sending, so later init calls for the same preference file
            // send no broadcast; commit writes it synchronously.
            preferences.edit().putBoolean("first_init", false).commit();
        }

        mHasInit = true;
    }

    /**
     * Call this method before the application quits
     */
    public void quit(Context context) {
        final BdDownloadHelper downloadHelper = BdDownloadHelper.getInstance(context);
        downloadHelper.quit();

        if (mAppSwitchReceiver != null) {
            // Unregistering and then clearing the field means a repeated quit skips the
            // unregister.
            context.unregisterReceiver(mAppSwitchReceiver);
            mAppSwitchReceiver = null;
        }
    }

    /**
     * Show App jump activity.This method should be called after init.
     */
    public boolean showAppSwitch(Context context, Intent intent) {
        boolean success = false;
        Intent appSwitchIntent = intent;

        // Returns false when init has not run, when context or intent is null, or when
        // startActivity throws; only a started activity gives true.
        if (!mHasInit) {
            BdLog.e("BdAppSwitchManager need init first!");
            success = false;
        } else if (context != null && appSwitchIntent != null) {
            // Rewrites the caller's own intent object to target AppSwitchActivity, keeping its
            // extras and data.
            appSwitchIntent.setClassName(context, AppSwitchActivity.class.getName());

            try {
                context.startActivity(appSwitchIntent);
                success = true;
            } catch (Exception e) {
                BdLog.e(e.toString());
                success = false;
            }
        } else {
            success = false;
        }

        return success;
    }

    /**
     * Set the setting app to always selected.
     * @param  packageName the package name if always selected.
     */
    public void setAlwaysPackageName(Context context, String packageName) {
        if (context != null) {
            Context appContext = context;
            // Depends on init having set PREFERENCE_NAME, since the same file is shared with the
            // receiver.
            SharedPreferences preferences = appContext.getSharedPreferences(
                                                BdResConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String alwaysPackageKey = "always_package";
            editor.putString(alwaysPackageKey, packageName);
            editor.commit();
        }
    }

    public boolean hasAlwaysSetting(Context context) {
        boolean hasSetting = false;

        if (context != null) {
            Context appContext = context;
            SharedPreferences preferences = appContext.getSharedPreferences(
                                                BdResConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
            String alwaysPackageKey = "always_package";
            String packageName = preferences.getString(alwaysPackageKey, "");
            // Both a missing key and the empty string written by clearAlwaysSettings count as no
            // setting.
            hasSetting = !TextUtils.isEmpty(packageName);
        }

        return hasSetting;
    }

    /**
     * Get the setting app that always be selected.
     * @return the package name of the setting app.
     */
    public String getAlwaysPackageName(Context context) {
        // Falls back to an empty string when context is null or the key is absent.
        String packageName = "";
        if (context != null) {
            Context appContext = context;
            SharedPreferences preferences = appContext.getSharedPreferences(
                                                BdResConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
            String alwaysPackageKey = "always_package";
            packageName = preferences.getString(alwaysPackageKey, "");
        }

        return packageName;
    }

    /**
     * Clear the setting app that always be selected.
     */
    public void clearAlwaysSettings(Context context) {
        if (context != null) {
            Context appContext = context;
            SharedPreferences preferences = appContext.getSharedPreferences(
                                                BdResConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String alwaysPackageKey = "always_package";
            // Writes an empty string instead of removing the key, which hasAlwaysSetting treats as
            // unset.
            editor.putString(alwaysPackageKey, "");
            editor.commit();
        }
    }
}
