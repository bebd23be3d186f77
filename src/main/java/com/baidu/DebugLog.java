package com.baidu;

import android.util.Log;

/**
 * Reports exceptions that the network handlers catch and go on from.
 */
public final class DebugLog {
    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void printStackTrace(Throwable throwable) {
        // Warning level, since the caller carries on after the exception.
        Log.w(TAG, throwable);
    }
}
