/*
 * Content observer that, on each settings change, updates the guide activity's state bits and
 * buttons depending on whether this IME is the default, then refreshes the buttons.
 */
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
        if (activity.isImeDefault()) {
            activity.state |= 16;
            activity.setDefaultButton.setEnabled(false);
            activity.enableButton.setEnabled(false);
        } else {
            activity.setDefaultButton.setEnabled(true);
            // Only bit 0 is kept, which clears bit 16 and all other bits; for example state 17
            // becomes 1. enableButton is left as it was.
            activity.state = (activity.state & 1);
        }

        activity.updateButtons();
    }
}
