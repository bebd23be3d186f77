/*
 * Click listener for the two version radios: it selects the clicked version and relabels the
 * dialog's positive button.
 */
package com.baidu.input_epd;

import android.view.View;

class VersionRadioClickListener implements View.OnClickListener {
    final ImeOffLineVoiceSettingActivity activity;

    VersionRadioClickListener(ImeOffLineVoiceSettingActivity activity) {
        this.activity = activity;
    }

    private void setPositiveButtonText(int index) {
        // A choice other than the current version labels the button confirm-and-download, the same
        // choice plain confirm; -1 is BUTTON_POSITIVE.
        if (index != this.activity.version) {
            this.activity.versionDialog.getButton(-1).setText(R.string.bt_confirm_and_download);
        }

        if (index == this.activity.version) {
            this.activity.versionDialog.getButton(-1).setText(R.string.bt_confirm);
        }

    }

    @Override
    public void onClick(View v) {
        if (this.activity.versionRadios != null) {
            // A view that is neither radio falls back to index 0.
            int index = 0;
            if (v == this.activity.versionRadios[0]) {
                index = 0;
            } else if (v == this.activity.versionRadios[1]) {
                index = 1;
            }

            this.activity.selectVersion(index, true);
            this.setPositiveButtonText(index);

        }
    }
}
