package com.baidu.input_epd;

import android.content.DialogInterface;

import com.baidu.input.pub.AppState;

/**
 * When `AppState.netStat` is 1, a network dialog is shown instead of starting the download.
 */
class NetworkCheckClickListener implements DialogInterface.OnClickListener {
    final ImeOffLineVoiceSettingActivity activity;

    NetworkCheckClickListener(ImeOffLineVoiceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The option is the version checked in the dialog, 0 or 1 as VersionConfirmListener reads it.
        int option = this.activity.versionRadios[0].isChecked() ? 0 : 1;
        if(AppState.netStat == 1) {
            this.activity.showNetworkDialog(option);
        } else {
            // Otherwise it selects the option and starts the download, the same steps
            // SelectVoiceOptionListener runs.
            this.activity.voiceSetting.setOption(true, option);
            this.activity.downloadButton.setState(0);
            this.activity.downloadButton.performClick();
            this.activity.downloadButton.setVisibility(0);
            this.activity.versionDialog.dismiss();
        }
    }
}
