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
        if(AppState.netStat == 1) {
            this.activity.showNetworkDialog(0);
        } else {
            // Otherwise it selects option 0 and starts the download, the same steps
            // SelectVoiceOptionListener runs with index 0.
            this.activity.voiceSetting.setOption(true, 0);
            this.activity.downloadButton.setState(0);
            this.activity.downloadButton.performClick();
            this.activity.downloadButton.setVisibility(0);
            this.activity.versionDialog.dismiss();
        }
    }
}
