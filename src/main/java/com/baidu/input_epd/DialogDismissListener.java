/*
 * Dialog button listener that closes the activity's versionDialog.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final ImeOffLineVoiceSettingActivity activity;

    DialogDismissListener(ImeOffLineVoiceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is DialogInterface.BUTTON_POSITIVE, so other buttons do nothing here; a null
        // versionDialog is skipped.
        if(which == -1) {
            if (this.activity.versionDialog != null) {
                this.activity.versionDialog.dismiss();
            }

        }
    }
}
