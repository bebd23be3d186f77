/*
 * Cleanup step posted by CropSaveRunnable that dismisses its progress dialog, clears the crop
 * view, recycles the saved bitmap and finishes the activity.
 */
package com.baidu.input_epd;

class CropFinishRunnable implements Runnable {
    final CropSaveRunnable task;

    CropFinishRunnable(CropSaveRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.dialog.dismiss();
        task.activity.cropView.clear();
        task.bitmap.recycle();
        task.activity.finish();
    }
}
