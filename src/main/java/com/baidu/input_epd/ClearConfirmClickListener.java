/*
 * Confirm button listener that clears the selected data items and closes the screen only when
 * clearSelected reports true.
 */
package com.baidu.input_epd;

import android.view.View;

class ClearConfirmClickListener implements View.OnClickListener {
    final ImeDataClearActivity activity;

    ClearConfirmClickListener(ImeDataClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.clearSelected())
            activity.finish();
    }
}
