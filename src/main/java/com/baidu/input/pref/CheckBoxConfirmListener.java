/*
 * Handles the positive button of the confirmation dialog that SettingsPrefController shows when
 * the zishiying checkbox is clicked while checked. It re-checks that CheckBoxPreference and sets
 * PrefConfig.ziShiYing to 1.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

import com.baidu.PrefConfig;

class CheckBoxConfirmListener implements DialogInterface.OnClickListener {
    final SettingsPrefController owner;
    final CheckBoxPreference checkBox;

    CheckBoxConfirmListener(SettingsPrefController owner, CheckBoxPreference checkBox) {
        this.owner = owner;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        checkBox.setChecked(true);
        PrefConfig.ziShiYing = 1;
    }
}
