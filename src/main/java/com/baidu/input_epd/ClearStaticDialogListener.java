package com.baidu.input_epd;

import android.content.DialogInterface;

import com.baidu.input.pub.AppState;

/**
 * Dismisses and clears the shared `AppState.activeDialog`; a repeat call finds null and does
 * nothing.
 */
class ClearStaticDialogListener implements DialogInterface.OnClickListener {
    final ImeOffLineVoiceSettingActivity activity;

    ClearStaticDialogListener(ImeOffLineVoiceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppState.activeDialog != null) {
            AppState.activeDialog.dismiss();
            AppState.activeDialog = null;
        }
    }
}
