/*
 * Runs on the detail page's handler after each network callback. It counts finished preview
 * downloads so the gallery and page indicator are filled once the last one reports. It reads and
 * updates counters on StoreDetailPage, so it relies on downloadPreviews having reset them and set
 * pendingCount first.
 */
package com.baidu.input.theme;

import com.baidu.input_epd.ImeThemeActivity;

class DownloadProgressRunnable implements Runnable {
    final StoreDetailPage owner;
    final int requestCode;
    final String[] resultPaths;

    DownloadProgressRunnable(StoreDetailPage owner, int requestCode, String[] resultPaths) {
        this.owner = owner;
        this.requestCode = requestCode;
        this.resultPaths = resultPaths;
    }

    @Override
    public void run() {
        // Only request code 35, the code downloadPreviews gives each preview request, is counted;
        // other actions are ignored.
        if (requestCode == 35) {
            owner.finishedCount++;
            // A null or empty result counts as both finished and failed; any finished result
            // can complete the batch.
            if (resultPaths == null || resultPaths.length == 0) {
                owner.failedCount++;
            }
            // With three pending downloads, the third callback makes finishedCount 3 equal
            // pendingCount, so the dialog closes and every path is handed to the gallery,
            // including ones that failed.
            if (owner.finishedCount == owner.pendingCount) {
                ((ImeThemeActivity) owner.getContext()).dismissProgress();
                owner.galleryAdapter.setPictures(owner.picturePaths.length, owner.picturePaths);
                owner.indicator.setCount(owner.picturePaths.length);
            }
        }
    }
}
