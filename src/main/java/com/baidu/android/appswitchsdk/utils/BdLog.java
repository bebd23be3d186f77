/*
 * Static logging helper that sends messages to logcat with the caller's file, method and line in
 * front, and can also append them to a file on external storage. Each public level method checks
 * the runtime switch sDebug and a compile-time flag, then calls doLog. doLog reads the call stack,
 * formats the message and writes it at the matching level; if setWriteToFile(true) was called, it
 * also hands the message to flushToFile. Error logging skips the sDebug check. dumpLogcat
 * separately copies the current logcat buffer into a second file.
 */
package com.baidu.android.appswitchsdk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class BdLog {
    private BdLog() {
    }

    enum LogLevel {
        DEBUG, ERROR, INFO, VERBOSE, WARN
    }

    /**
     * Off by default, so debug output stays suppressed until setDebug(true) is called.
     */
    public static boolean sDebug = false;
    private static boolean mIsLogToFile = false; //自定义，是否将日志写入文件
    /**
     * flushToFile opens this on its first write and keeps it open for the rest of the process.
     */
    private static FileOutputStream mOutfilestream = null;
    /**
     * dumpLogcat opens this, then closes it and resets it to null at the end of each call.
     */
    private static FileOutputStream mLogcaOutfilestream = null;

    private static final String LOG_TAG = "AppSwitchSDK";
    private static final String FILE_TYPE = ".java";

    /**
     * Compile-time switches. With the current values p, v, i and w never log, d logs only when
     * sDebug is set, and e always logs.
     */
    private static final boolean DEBUG_PERFORMENCE = false;
    private static final boolean DEBUG_EXCEPT = true; // Output exception info log
    private static final boolean DEBUG_DEBUG = true;
    private static final boolean DEBUG_ERROR = true;

    private static final boolean DEBUG_VERBOSE = false;
    private static final boolean DEBUG_INFO = false;
    private static final boolean DEBUG_WARN = false;

    /**
     * Computed once at class load from the external storage root; both log files are in this
     * folder.
     */
    private static String mFolderName = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "acme"
            + File.separator + "appswitch" + File.separator + "log" + File.separator;

    // Output to this log file, default
    private static String mLogFileName = mFolderName
            + "acme_appswitchsdk_" + "log.txt";

    private static String mLogFileNameLogcat = mFolderName
            + "acme_appswitchsdk_" + "lasttime_log.txt";

    public static void d(String msg) {
        if (sDebug && DEBUG_DEBUG) {
            // Index 2 skips doLog and this method, so the location shown is that of d's caller.
            doLog(LogLevel.DEBUG, LOG_TAG, msg, 2, true, null);
        }
    }

    public static void d(String tag, String msg) {
        if (sDebug && DEBUG_DEBUG) {
            doLog(LogLevel.DEBUG, tag, msg, 2, true, null);
        }
    }

    public static void d(String msg, Throwable throwable) {
        if (sDebug && DEBUG_DEBUG) {
            doLog(LogLevel.DEBUG, LOG_TAG, msg, 2, true, throwable);
        }
    }

    /**
     * Error
     */
    public static void e(String msg) {
        // Not gated by sDebug, so errors reach logcat even when sDebug is false.
        if (DEBUG_ERROR) {
            doLog(LogLevel.ERROR, LOG_TAG, msg, 2, true, null);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG_ERROR) {
            doLog(LogLevel.ERROR, tag, msg, 2, true, null);
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (DEBUG_ERROR) {
            doLog(LogLevel.ERROR, LOG_TAG, msg, 2, true, throwable);
        }
    }

    public static void i(String msg) {
        if (sDebug && DEBUG_INFO) {
            doLog(LogLevel.INFO, LOG_TAG, msg, 2, true, null);
        }
    }

    public static void i(String tag, String msg) {
        if (sDebug && DEBUG_INFO) {
            doLog(LogLevel.INFO, tag, msg, 2, true, null);
        }
    }

    public static void i(String msg, Throwable throwable) {
        if (sDebug && DEBUG_INFO) {
            doLog(LogLevel.INFO, LOG_TAG, msg, 2, true, throwable);
        }
    }

    public static void v(String msg) {
        if (sDebug && DEBUG_VERBOSE) {
            doLog(LogLevel.VERBOSE, LOG_TAG, msg, 2, true, null);
        }
    }

    public static void v(String tag, String msg) {
        if (sDebug && DEBUG_VERBOSE) {
            doLog(LogLevel.VERBOSE, tag, msg, 2, true, null);
        }
    }

    public static void v(String msg, Throwable throwable) {
        if (sDebug && DEBUG_VERBOSE) {
            doLog(LogLevel.VERBOSE, LOG_TAG, msg, 2, true, throwable);
        }
    }

    public static void w(String msg) {
        if (sDebug && DEBUG_WARN) {
            doLog(LogLevel.WARN, LOG_TAG, msg, 2, true, null);
        }
    }

    public static void w(String tag, String msg) {
        if (sDebug && DEBUG_WARN) {
            doLog(LogLevel.WARN, tag, msg, 2, true, null);
        }
    }

    public static void w(String msg, Throwable throwable) {
        if (sDebug && DEBUG_WARN) {
            doLog(LogLevel.WARN, LOG_TAG, msg, 2, true, throwable);
        }
    }

    public static void p(String msg) {
        // DEBUG_PERFORMENCE is false, so both p overloads do nothing.
        if (DEBUG_PERFORMENCE) {
            doLog(LogLevel.DEBUG, LOG_TAG, msg, 2, true, null);
        }
    }

    public static void p(String tag, String msg) {
        if (DEBUG_PERFORMENCE) {
            doLog(LogLevel.DEBUG, tag, msg, 2, true, null);
        }
    }

    private static void doLog(LogLevel level, String tag, String msg, int index,
                              boolean showMethod, Throwable throwable) {
        // A new Throwable captures the current stack: frame 0 is doLog, frame 1 the public
        // wrapper, and index picks the frame to report.
        Throwable stack = new Throwable();
        StackTraceElement[] endStatck = stack.getStackTrace();
        // Every caller passes 2. Because logException logs through d, its lines report
        // logException's own location.
        StackTraceElement end = endStatck[index];
        String className = end.getFileName();
        String methodName = end.getMethodName();
        int lineNumber = end.getLineNumber();
        // The file name without ".java" serves as the class name; for example "Foo.java" becomes
        // "Foo".
        if (className != null && className.contains(FILE_TYPE)) {
            className = className.replace(FILE_TYPE, "");
        }
        String msgFormat = "";
        if (showMethod) {
            msgFormat = String.format("[%s: %s: %d]%s", className, methodName, Integer.valueOf(lineNumber), msg);
        } else {
            msgFormat = String.format("[%s: %d]%s", className, Integer.valueOf(lineNumber), msg);
        }
        switch (level) {
            case DEBUG:
                if (null == throwable) {
                    Log.d(tag, msgFormat);
                } else {
                    Log.d(tag, msgFormat, throwable);
                }
                break;
            case ERROR:
                if (null == throwable) {
                    Log.e(tag, msgFormat);
                } else {
                    Log.e(tag, msgFormat, throwable);
                }
                break;
            case INFO:
                if (null == throwable) {
                    Log.i(tag, msgFormat);
                } else {
                    Log.i(tag, msgFormat, throwable);
                }
                break;
            case VERBOSE:
                if (null == throwable) {
                    Log.v(tag, msgFormat);
                } else {
                    Log.v(tag, msgFormat, throwable);
                }
                break;
            case WARN:
                if (null == throwable) {
                    Log.w(tag, msgFormat);
                } else {
                    Log.w(tag, msgFormat, throwable);
                }
                break;
            default:
                break;
        }
        // File output happens after the logcat output, and only when setWriteToFile enabled it.
        if (mIsLogToFile) {
            flushToFile(tag, msgFormat);
        }
    }

    private static void flushToFile(String tag, String msg) {
        // Skipped without notice when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                File myFilePath = new File(mFolderName);
                if (!myFilePath.exists()) {
                    myFilePath.mkdirs();
                }
                if (mOutfilestream == null) {
                    // This constructor truncates, so the first write in each process replaces the
                    // old file's contents. Later writes in that process append through the open
                    // stream.
                    mOutfilestream = new FileOutputStream(
                            mLogFileName);
                }
                String str = tag + " : " + msg;
                // Each entry is the tag, " : ", the formatted message and a newline. Write
                // failures are only printed, not rethrown.
                mOutfilestream.write(str.getBytes("UTF-8"));
                mOutfilestream.write("\n".getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void printStackTrace(Exception exception) {
        if (sDebug && DEBUG_EXCEPT) {
            exception.printStackTrace();
        }
    }

    public static void logException(String tag, Exception exception) {
        // A null exception is ignored.
        if (null == exception) {
            return;
        }
        try {
            if (sDebug && DEBUG_EXCEPT) {
                exception.printStackTrace();
            }
            // These lines go through d, so they appear only when sDebug is true.
            BdLog.d(tag,
                    "========================= Exception Happened !!================================");
            BdLog.d(tag, exception.getMessage());
            StackTraceElement[] stackTraceElements = exception.getStackTrace();
            for (int i = 0; i < stackTraceElements.length; i++) {
                BdLog.d(tag, stackTraceElements[i].toString());
            }
            BdLog.d(
                    tag,
                    "========================= Exception Ended !!================================");
        } catch (Exception newException) {
            newException.printStackTrace();
        }
    }

    public static void setDebug(boolean flag) {
        sDebug = flag;
    }

    /**
     * set if write to file
     */
    public static void setWriteToFile(boolean flag) {
        mIsLogToFile = flag;
    }

    /**
     * Dump all output info of logcat in a log file
     */
    public static void dumpLogcat() {
        BufferedReader br = null;
        try {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File myFilePath = new File(mFolderName);
                if (!myFilePath.exists()) {
                    myFilePath.mkdirs();
                }
                if (mLogcaOutfilestream == null) {
                    mLogcaOutfilestream = new FileOutputStream(
                            mLogFileNameLogcat);
                }
                // With -d, logcat prints its current buffer and exits, so the read loop ends once
                // the dump is complete; -v time puts a timestamp on each line.
                java.lang.Process logProcess = Runtime.getRuntime().exec("logcat -v time -d");
                br = new BufferedReader(new InputStreamReader(logProcess.getInputStream()));
                String line = null;
                while ((line = br.readLine()) != null) {
                    mLogcaOutfilestream.write(line.getBytes("UTF-8"));
                    mLogcaOutfilestream.write("\n".getBytes());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != br) {
                    br.close();
                }
                // Closing and nulling here makes each call open a new, truncated stream, so the
                // file holds only the latest dump.
                if (mLogcaOutfilestream != null) {
                    mLogcaOutfilestream.close();
                    mLogcaOutfilestream = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
