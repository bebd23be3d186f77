/*
 * Dialog button listener that saves the activity's current key-hand mode only when the positive
 * button is pressed. Other buttons change nothing.
 */
package com.baidu.input_epd;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final ImeUserExperienceActivity activity;

    ConfirmDialogListener(ImeUserExperienceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE)
            activity.saveKeyHandMode(activity.keyHandMode);
    }
}
