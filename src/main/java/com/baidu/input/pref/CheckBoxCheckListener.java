/*
 * Dialog button handler that closes the dialog and turns a checkbox preference on, whatever button
 * index it receives.
 */
package com.baidu.input.pref;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

class CheckBoxCheckListener implements DialogInterface.OnClickListener {

    final SettingsPrefController owner;

    final Preference preference;

    CheckBoxCheckListener(SettingsPrefController owner,
                          Preference preference) {
        this.owner = owner;
        this.preference = preference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The preference must be a CheckBoxPreference; otherwise the cast after dismissing throws
        // ClassCastException.
        dialog.dismiss();
        ((CheckBoxPreference)preference).setChecked(true);
    }
}
