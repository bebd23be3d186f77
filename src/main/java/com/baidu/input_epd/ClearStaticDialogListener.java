package com.baidu.input_epd;

import android.content.DialogInterface;

import com.baidu.input.pub.AppState;

/**
 * Dismisses and clears the shared `AppState.alertDialog`; a repeat call finds null and does
 * nothing.
 */
class ClearStaticDialogListener implements DialogInterface.OnClickListener {
    final ImeOffLineVoiceSettingActivity activity;

    ClearStaticDialogListener(ImeOffLineVoiceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppState.alertDialog != null) {
            AppState.alertDialog.dismiss();
            AppState.alertDialog = null;
        }
    }
}
