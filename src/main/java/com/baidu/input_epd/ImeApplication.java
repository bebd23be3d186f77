/*
 * Installs the application object as the default uncaught-exception handler for all threads. On a
 * crash it writes the stack trace through PackageUtil and exits the process, adding an extra flag
 * to the report when the crashing process is named after the package with a ":plugin" suffix.
 */
package com.baidu.input_epd;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.baidu.input.pub.PackageUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public final class ImeApplication extends Application implements Thread.UncaughtExceptionHandler {
    @Override
    public final void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void onTerminate() {
        super.onTerminate();
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        throwable.printStackTrace();
        StringWriter tracer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(tracer));

        ActivityManager activityManager = (ActivityManager)
                this.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds the current process by pid and stops at the first match; a null list, no match or
        // a non-plugin name falls through to the ordinary report.
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        if (processInfoList != null) {
            for (ActivityManager.RunningAppProcessInfo process : processInfoList) {
                if (process.pid == android.os.Process.myPid()) {
                    if (process.processName.equalsIgnoreCase(this.getPackageName() + ":plugin")) {
                        PackageUtil crashLogger = new PackageUtil(this, tracer.toString(), true);
                        crashLogger.writeReport(true);
                        System.exit(0);
                        return;
                    }
                    break;
                }
            }
        }

        PackageUtil crashLogger = new PackageUtil(this, tracer.toString());
        crashLogger.writeReport(true);

        // Ends the process with status 0 instead of passing the exception on to any earlier
        // handler.
        System.exit(0);
    }
}
