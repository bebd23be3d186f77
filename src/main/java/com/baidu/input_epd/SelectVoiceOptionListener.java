/*
 * Dialog button that picks the voice option given at construction and starts its download.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;

class SelectVoiceOptionListener implements DialogInterface.OnClickListener {
    final ImeOffLineVoiceSettingActivity activity;
    final int optionIndex;

    SelectVoiceOptionListener (ImeOffLineVoiceSettingActivity activity, int optionIndex) {
        this.activity = activity;
        this.optionIndex = optionIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The option is stored first, then the download button is set to state 0, clicked, made
        // visible (0 is View.VISIBLE) and the dialog dismissed; versionDialog must not be null.
        this.activity.voiceSetting.setOption(true, this.optionIndex);
        this.activity.downloadButton.setState(0);
        this.activity.downloadButton.performClick();
        this.activity.downloadButton.setVisibility(0);
        this.activity.versionDialog.dismiss();
    }
}
