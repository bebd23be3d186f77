/*
 * Handles the download-confirm dialog on a ThemeDetailView and acts at most once while
 * dialogShowing is set. Positive starts the download, neutral calls cancelDownload(false), and
 * negative or any other button only resets the flag.
 */
package com.baidu.input.theme;

import android.content.DialogInterface;

class ThemeDownloadCancelListener implements DialogInterface.OnClickListener {
    final ThemeDetailView owner;

    ThemeDownloadCancelListener(ThemeDetailView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.dialogShowing) {
            // Clearing the flag before acting means later clicks are ignored while it stays false.
            owner.dialogShowing = false;
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    owner.startDownload();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    owner.cancelDownload(false);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
                    break;
            }
        }
    }
}
