/*
 * Click handler for the cancel button of the install prompt: it closes the dialog, then reports
 * the prompt's url to the caller's ActionCallback.
 */
package com.baidu.browser.explorer.download;

import android.view.View;

import com.baidu.browser.explorer.frame.widget.BdPopDialog;

class CancelClickListener implements android.view.View.OnClickListener {

    final DownloadController owner;
    final BdPopDialog dialog;
    final ActionCallback callback;
    final String url;

    CancelClickListener(DownloadController downloadcontroller, BdPopDialog bdpopdialog, ActionCallback actioncallback, String s)
    {
        owner = downloadcontroller;
        dialog = bdpopdialog;
        callback = actioncallback;
        url = s;
    }

    public void onClick(View view)
    {
        dialog.dismiss();
        // A null callback is allowed; the click then only closes the dialog.
        if (callback != null) {
            callback.onPromptConfirmed(url);
        }
    }
}
