/*
 * Positive button of the version dialog: stores version 0 when the first radio is checked,
 * otherwise 1, and applies it.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;

class VersionConfirmListener implements DialogInterface.OnClickListener {
    final ImeOffLineVoiceSettingActivity activity;

    VersionConfirmListener(ImeOffLineVoiceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is BUTTON_POSITIVE; other buttons change nothing.
        if(which == -1) {
            if (this.activity.versionRadios[0].isChecked()) {
                this.activity.version = 0;
            } else {
                this.activity.version = 1;
            }

            this.activity.applyVersion();
        }
    }
}
