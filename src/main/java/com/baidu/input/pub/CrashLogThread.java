/*
 * Streams logcat output for the DEBUG tag from the main buffer into the shared handler.logBuilder,
 * one line plus a newline at a time, while handler.logcatStarted stays true. Errors are ignored,
 * and the reader and process are released in finally.
 */
package com.baidu.input.pub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class CrashLogThread implements Runnable {
    final CoreCrashHandler handler;

    CrashLogThread(CoreCrashHandler crashhandler) {
        super();
        handler = crashhandler;
    }

    @Override
    public void run() {
        BufferedReader bufferedreader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"logcat", "-s", "DEBUG", "-b", "main"
            });
            bufferedreader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String s;
            // Without -d, logcat keeps streaming, so readLine may block until a new line arrives;
            // the flag is checked only after a line is appended.
            while ((s = bufferedreader.readLine()) != null) {
                handler.logBuilder.append(s);
                handler.logBuilder.append("\n");
                if (!handler.logcatStarted)
                    break;
            }
        } catch (Exception exception) {
        } finally {
            try {
                if (bufferedreader != null)
                    bufferedreader.close();
            } catch (IOException ioexception) {
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}
