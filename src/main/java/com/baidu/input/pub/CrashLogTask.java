/*
 * Timer job that, when AppStrings.strings is loaded, writes the handler's collected log text
 * unformatted through PackageUtil, then clears logcatStarted so CrashLogThread stops reading.
 */
package com.baidu.input.pub;

import java.util.TimerTask;

class CrashLogTask extends TimerTask {
    final CoreCrashHandler handler;

    CrashLogTask(CoreCrashHandler crashhandler) {
        super();
        handler = crashhandler;
    }

    @Override
    public final void run() {
        if (AppStrings.strings != null) {
            (new PackageUtil(CoreCrashHandler.mContext, handler.logBuilder.toString()))
                .writeReport(false);
        }
        handler.logcatStarted = false;
    }
}
