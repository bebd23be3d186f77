package com.baidu.input_epd;

import android.database.ContentObserver;
import android.os.Handler;

class GuiderSettingsObserver extends ContentObserver {
    final ImeGuiderActivity activity;

    GuiderSettingsObserver(ImeGuiderActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (activity.isStepDone()) {
            // Bit 16 marks the step as done; both buttons are then disabled.
            activity.stepFlags |= 16;
            activity.stepTwoButton.setEnabled(false);
            activity.stepOneButton.setEnabled(false);
        } else {
            activity.stepTwoButton.setEnabled(true);
            // Keeps only bit 0 and clears the done bit along with any others.
            activity.stepFlags = (activity.stepFlags & 1);
        }

        activity.refreshSteps();
    }
}
