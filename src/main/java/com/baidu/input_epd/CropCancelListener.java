/*
 * Cancel button listener that sets RESULT_CANCELED on the crop activity before finishing it, so
 * the caller sees a cancelled crop.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.view.View;

class CropCancelListener implements View.OnClickListener {
    final ImeCropImageActivity activity;

    CropCancelListener(ImeCropImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
