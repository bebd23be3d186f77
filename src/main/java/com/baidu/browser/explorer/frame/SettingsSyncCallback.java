/*
 * Handles a settings string delivered through ConfigListener. It parses the string into a fresh
 * ExplorerConfig and merges the result into the shared static BdFrameController.netConfig. A field
 * is copied only when the new value is non-empty and differs from the current one, so absent or
 * unchanged entries leave the live config alone. A changed search URL is also pushed out through
 * BdFrameController.applySearchUrl. If any field changed, the merged config is saved with
 * SettingsStore.
 */
package com.baidu.browser.explorer.frame;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.DataStore;
import com.baidu.browser.explorer.net.ConfigListener;
import com.baidu.browser.explorer.net.ExplorerConfig;

final class SettingsSyncCallback implements ConfigListener {
    final Activity activity;
    /**
     * Used only as an argument to applySearchUrl, together with the activity.
     */
    final DataStore callbackTarget;
    
    SettingsSyncCallback(Activity activity, DataStore callbackTarget){
        this.activity = activity;
        this.callbackTarget = callbackTarget;
    }

    @Override
    public void onStringReceived(String settings) {
        ExplorerConfig curConfig = new ExplorerConfig();
        SettingsStore.parseSettings(settings, curConfig);
        
        // The merge updates the live shared object in place rather than replacing it, so every
        // holder of that reference sees the new values. When netConfig is null the reply is
        // dropped.
        ExplorerConfig oldConfig = BdFrameController.netConfig;
                           
        if (oldConfig != null && curConfig != null) {
            boolean changed = false;
            
            if (!TextUtils.isEmpty(curConfig.getFingerprint()) && !curConfig.getFingerprint().equals(oldConfig.getFingerprint())) {
                oldConfig.setFingerprint(curConfig.getFingerprint());
                changed = true;
            }
            
            if (!TextUtils.isEmpty(curConfig.getSearchUrl()) && !curConfig.getSearchUrl().equals(oldConfig.getSearchUrl())) {
                oldConfig.setSearchUrl(curConfig.getSearchUrl());
                // oldConfig already holds the new URL at this point, so applySearchUrl sees the
                // updated value.
                BdFrameController.applySearchUrl(activity, callbackTarget, oldConfig);
                changed = true;
            }
            
            if (!TextUtils.isEmpty(curConfig.getSuggestUrl()) && !curConfig.getSuggestUrl().equals(oldConfig.getSuggestUrl())) {
                oldConfig.setSuggestUrl(curConfig.getSuggestUrl());
                changed = true;
            }
            
            if (!TextUtils.isEmpty(curConfig.getStatUrl()) && !curConfig.getStatUrl().equals(oldConfig.getStatUrl())) {
                oldConfig.setStatUrl(curConfig.getStatUrl());
                changed = true;
            }
            
            if (!TextUtils.isEmpty(curConfig.getNoPattern()) && !curConfig.getNoPattern().equals(oldConfig.getNoPattern())) {
                oldConfig.setNoPattern(curConfig.getNoPattern());
                changed = true;
            }
            
            if (!TextUtils.isEmpty(curConfig.getFindVideoJs()) && !curConfig.getFindVideoJs().equals(oldConfig.getFindVideoJs())) {
                oldConfig.setFindVideoJs(curConfig.getFindVideoJs());
                changed = true;
            }
            
            if (!TextUtils.isEmpty(curConfig.getClickVideoJs()) && !curConfig.getClickVideoJs().equals(oldConfig.getClickVideoJs())) {
                oldConfig.setClickVideoJs(curConfig.getClickVideoJs());
                changed = true;
            }
            
            if (!TextUtils.isEmpty(curConfig.getSearchPattern()) && !curConfig.getSearchPattern().equals(oldConfig.getSearchPattern())) {
                oldConfig.setSearchPattern(curConfig.getSearchPattern());
                changed = true;
            }
            
            // Saves once, after all fields are merged. saveSettings writes every non-empty field
            // of the merged config, not just the changed ones.
            if (changed)
                SettingsStore.saveSettings(activity, oldConfig);
        }
    }    
}
