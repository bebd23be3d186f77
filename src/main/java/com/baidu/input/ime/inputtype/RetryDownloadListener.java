/*
 * Confirm button of the download warning dialog shown by InputTypeRow.onClick; it starts the
 * download for its row.
 */
package com.baidu.input.ime.inputtype;

import android.content.DialogInterface;

class RetryDownloadListener implements DialogInterface.OnClickListener {
    final InputTypeRow row;

    RetryDownloadListener(InputTypeRow row) {
        this.row = row;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        row.startDownload();
    }
}
