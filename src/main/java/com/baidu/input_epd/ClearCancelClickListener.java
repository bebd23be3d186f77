/*
 * Cancel button listener that closes the data clear screen without clearing anything.
 */
package com.baidu.input_epd;

import android.view.View;

class ClearCancelClickListener implements View.OnClickListener {
    final ImeDataClearActivity activity;

    ClearCancelClickListener(ImeDataClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
