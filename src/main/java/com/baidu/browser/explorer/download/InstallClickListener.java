/*
 * Click handler for the install button of the download prompt: it closes the dialog, runs
 * DownloadController.downloadFile and then reports a statistics event chosen by the scene.
 */
package com.baidu.browser.explorer.download;

import android.app.Activity;
import android.view.View;

import com.baidu.StatCollector;
import com.baidu.browser.explorer.frame.widget.BdPopDialog;

class InstallClickListener implements android.view.View.OnClickListener {

    final DownloadController owner;
    final BdPopDialog dialog;
    final Activity activity;
    /**
     * Holds the associated app name from showDownloadPrompt, passed on as downloadFile's
     * associate_app.
     */
    final String referrer;
    final String url;
    final DownloadScene scene;

    InstallClickListener(DownloadController downloadcontroller, BdPopDialog bdpopdialog, Activity activity1, String s, String s1, DownloadScene downloadscene)
    {
        owner = downloadcontroller;
        dialog = bdpopdialog;
        activity = activity1;
        referrer = s;
        url = s1;
        scene = downloadscene;
    }

    public void onClick(View view)
    {
        dialog.dismiss();
        owner.downloadFile(activity, referrer, url);
        String eventId = "";
        // The event is reported after downloadFile returns, whatever it did; a null scene leaves
        // the event id empty.
        if (scene == DownloadScene.VIDEO) {
           eventId = "wise_video_dl";
        } else if (scene == DownloadScene.NOVEL) {
            eventId = "wise_novel_dl";
        }
        
        new StatCollector().reportEvent(eventId);
    }
}
