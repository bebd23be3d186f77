/*
 * Click handler for the cancel button of the non-WiFi confirmation dialog; it only closes the
 * dialog, so no download is started.
 */
package com.baidu.browser.explorer.download;

import android.view.View;

import com.baidu.browser.explorer.frame.widget.BdPopDialog;

class DismissClickListener implements android.view.View.OnClickListener {

    final DownloadController owner;
    final BdPopDialog dialog;

    DismissClickListener(DownloadController downloadcontroller, BdPopDialog bdpopdialog)
    {
        owner = downloadcontroller;
        dialog = bdpopdialog;
    }

    public void onClick(View view)
    {
        dialog.dismiss();
    }
}
