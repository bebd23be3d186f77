package com.baidu.input_epd;

import android.content.DialogInterface;

import com.baidu.input.pub.AppState;

/**
 * Closes the dialog held in the shared `AppState.alertDialog` slot, whatever button was pressed.
 */
class StaticDialogDismissListener implements DialogInterface.OnClickListener {
    final ImeOffLineVoiceSettingActivity activity;

    StaticDialogDismissListener(ImeOffLineVoiceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppState.alertDialog != null) {
            AppState.alertDialog.dismiss();
            // The slot is cleared so later callers see no active dialog.
            AppState.alertDialog = null;
        }
    }
}
