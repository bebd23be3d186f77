/*
 * Click handler for the confirm button of the non-WiFi dialog: it closes the dialog and starts the
 * download for the stored url without checking the network again.
 */
package com.baidu.browser.explorer.download;

import android.view.View;

import com.baidu.browser.explorer.frame.widget.BdPopDialog;

class RetryClickListener implements android.view.View.OnClickListener {

    final DownloadController owner;
    final BdPopDialog dialog;
    final String url;

    RetryClickListener(DownloadController downloadcontroller, BdPopDialog bdpopdialog, String s)
    {
        owner = downloadcontroller;
        dialog = bdpopdialog;
        url = s;
    }

    public void onClick(View view)
    {
        dialog.dismiss();
        owner.startDownload(url);
    }
}
