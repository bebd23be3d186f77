/*
 * Dialog handler that applies a fixed wifi auto-download choice both to the in-memory PrefConfig
 * flag and to SharedPreferences.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.baidu.PrefConfig;

class WifiAutoDownListener implements DialogInterface.OnClickListener {

    final SettingsPrefController owner;

    final boolean wifiAutoDown;
    final SharedPreferences preferences;

    WifiAutoDownListener(SettingsPrefController owner,
                         boolean wifiAutoDown,
                         SharedPreferences preferences) {
        this.owner = owner;
        this.wifiAutoDown = wifiAutoDown;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface di, int i) {
        PrefConfig.wifiAutoDown = wifiAutoDown;
        // commit() writes synchronously under the key WIFI_AUTO_DOWN, so the stored value matches
        // the static flag before onClick returns; its boolean result is ignored.
        preferences.edit().putBoolean(
                "WIFI_AUTO_DOWN", wifiAutoDown).commit();
    }
}
