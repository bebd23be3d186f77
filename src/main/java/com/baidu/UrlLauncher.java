package com.baidu;

import android.content.Context;
import android.widget.Toast;

/**
 * Tells the user about a download: BdFrameController.openExternal passes the download's start
 * text and, once it is done, the file name.
 */
public final class UrlLauncher {

    private UrlLauncher() {
    }

    public static void open(Context context, String text) {
        // Toast.makeText needs a thread with a Looper, normally the UI thread.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
