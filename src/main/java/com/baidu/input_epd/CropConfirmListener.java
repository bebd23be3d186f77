/*
 * Confirm button listener that hands the current crop to the activity's saveCrop method.
 */
package com.baidu.input_epd;

import android.view.View;

class CropConfirmListener implements View.OnClickListener {
    final ImeCropImageActivity activity;

    CropConfirmListener(ImeCropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveCrop();
    }
}
