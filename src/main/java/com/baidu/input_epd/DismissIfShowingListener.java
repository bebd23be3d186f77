/*
 * Dismisses the shared AppState.alertDialog when it is set and showing.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;

import com.baidu.input.pub.AppState;

class DismissIfShowingListener implements DialogInterface.OnClickListener {
    final ImeOffLineVoiceSettingActivity activity;

    DismissIfShowingListener(ImeOffLineVoiceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(AppState.alertDialog != null && AppState.alertDialog.isShowing()) {
            // The field is not cleared, so it keeps pointing at the dismissed dialog and later
            // checks see it as set but not showing.
            AppState.alertDialog.dismiss();
        }
    }
}
