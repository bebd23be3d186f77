package com.baidu.voicerecognition.android;

import android.util.Log;

/**
 * Utility class for logging messages
 */
public class SpeechLogger implements NoProGuard {
    public static final String LOG_TAG = "SpeechRecognizer";

    /**
     * Log all messages.
     */
    public static final int SPEECH_LOG_LEVEL_VERBOSE = 0;
    /**
     * Log debug, info, warning and error messages.
     */
    public static final int SPEECH_LOG_LEVEL_DEBUG = 1;
    /**
     * Log info, warning and error messages.
     */
    public static final int SPEECH_LOG_LEVEL_INFO = 2;
    /**
     * Log warning and error messages.
     */
    public static final int SPEECH_LOG_LEVEL_WARN = 3;
    /**
     * Log error messages only.
     */
    public static final int SPEECH_LOG_LEVEL_ERROR = 4;
    /**
     * Log nothing
     */
    public static final int SPEECH_LOG_LEVEL_OFF = 5;
    /**
     * Default level: debug and more severe messages are logged.
     */
    private static int logLevel = SPEECH_LOG_LEVEL_DEBUG;

    /**
     * Returns "File:line" of the code that called the log method, found by walking the current
     * stack.
     */
    private static String getLineInfo() {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();

        int i = 0;
        for (; i < ste.length; i++) {
            if (ste[i].getMethodName().compareTo("getLineInfo") == 0) {
                // Skips getLineInfo itself and the logX wrapper to reach their caller. If the name
                // is not found, the index runs past the end and throws.
                i += 2;
                break;
            }
        }

        return ste[i].getFileName() + ":" + ste[i].getLineNumber();
    }

    public static int getLogLevel() {
        return logLevel;
    }

    /**
     * Log a debug message.
     *
     * @param text message
     */
    public static void logD(String text) {
        // Also logs when the system log property for this tag is at DEBUG, even if the local level
        // would filter the message out.
        if (logLevel <= SPEECH_LOG_LEVEL_DEBUG || Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            com.baidu.android.common.logging.Log.d(LOG_TAG + "|" + getLineInfo(), text);
        }
    }

    /**
     * Log a error message.
     *
     * @param text message
     */
    public static void logE(String text) {
        if (logLevel <= SPEECH_LOG_LEVEL_ERROR || Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            com.baidu.android.common.logging.Log.e(LOG_TAG + "|" + getLineInfo(), text);
        }
    }

    /**
     * Log a information message.
     *
     * @param text message
     */
    public static void logI(String text) {
        if (logLevel <= SPEECH_LOG_LEVEL_INFO || Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            com.baidu.android.common.logging.Log.i(LOG_TAG + "|" + getLineInfo(), text);
        }
    }

    /**
     * Log a verbose message.
     *
     * @param text message
     */
    public static void logV(String text) {
        if (logLevel <= SPEECH_LOG_LEVEL_VERBOSE || Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            com.baidu.android.common.logging.Log.v(LOG_TAG + "|" + getLineInfo(), text);
        }
    }

    /**
     * Log a warning message.
     *
     * @param text message
     */
    public static void logW(String text) {
        if (logLevel <= SPEECH_LOG_LEVEL_WARN || Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            com.baidu.android.common.logging.Log.w(LOG_TAG + "|" + getLineInfo(), text);
        }
    }

    /**
     * Set log level.
     *
     * @param level log level, see {@code SPEECH_LOG_LEVEL_*} constants above
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
