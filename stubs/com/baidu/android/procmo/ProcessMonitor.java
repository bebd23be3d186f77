// Stand-in (replacement) for com.baidu.android.procmo.ProcessMonitor, the maker's native process
// monitor, which is not available. Written from this project's callers; not the maker's code.
package com.baidu.android.procmo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Watches whether the app is still installed, and once its package file is gone opens url (the
 * feedback page the caller names) in the app given by browserPackage, or any browser when that is
 * empty. It watches from a daemon thread named name, so it can only act while the app runs.
 */
public class ProcessMonitor {
    private static final long CHECK_INTERVAL_MS = 30000L;

    private final Context context;
    private final String name;
    private final String url;
    private final String browserPackage;

    /** flags: the only caller passes 0, and no option is known to this stand-in. */
    public ProcessMonitor(Context context, String name, String url, String browserPackage,
            int flags) {
        this.context = context;
        this.name = name;
        this.url = url;
        this.browserPackage = browserPackage;
    }

    public void start() {
        String sourceDir = context.getApplicationInfo().sourceDir;
        if (sourceDir == null) {
            return; // no package file to watch
        }
        final File apk = new File(sourceDir);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    while (apk.exists()) {
                        Thread.sleep(CHECK_INTERVAL_MS);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (browserPackage != null && browserPackage.length() > 0) {
                        intent.setPackage(browserPackage);
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Interrupted, or no app can show the page: nothing more to do.
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }
}
