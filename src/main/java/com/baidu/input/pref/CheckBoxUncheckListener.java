/*
 * Dialog click handler that resets a checkbox preference and a process-wide static setting
 * together, without looking at which button was pressed.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

import com.baidu.PrefConfig;

/**
 * Dialog button handler that leaves the checkbox unchecked and sets PrefConfig.ziShiYing to 3.
 */
class CheckBoxUncheckListener implements DialogInterface.OnClickListener {

    final SettingsPrefController owner;

    final CheckBoxPreference checkBox;
    CheckBoxUncheckListener(SettingsPrefController owner,
                            CheckBoxPreference checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        checkBox.setChecked(false);
        // This is a static field, so every reader in the process sees the new value at once;
        // nothing here writes it to SharedPreferences.
        PrefConfig.ziShiYing=3;
    }
}
