/*
 * Task that writes the cropped bitmap to the activity's target URI, sets the activity result, and
 * then posts CropFinishRunnable to the activity handler for cleanup.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

class CropSaveRunnable implements Runnable {
    final ImeCropImageActivity activity;
    final Bitmap bitmap;
    final ProgressDialog dialog;

    CropSaveRunnable(ImeCropImageActivity activity, Bitmap bitmap, ProgressDialog dialog) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // With a null imageUri nothing is written, no result is set and no cleanup is posted.
        if (activity.imageUri != null) {
            try {
                OutputStream stream = activity.mContentResolver.openOutputStream(activity.imageUri);
                // A null stream skips the write but still falls through to RESULT_OK.
                if (stream != null) {
                    bitmap.compress(activity.compressFormat, 0, stream);
                    stream.close();
                }
                // The result Intent carries the URI string as its action.
                activity.setResult(Activity.RESULT_OK, new Intent(activity.imageUri.toString()));
            } catch (IOException ignored) {
                activity.setResult(Activity.RESULT_CANCELED);
            }

            // This is posted after success or failure, so the dialog is dismissed and the activity
            // finishes in both cases.
            activity.mHandler.post(new CropFinishRunnable(this));
        }
    }
}
