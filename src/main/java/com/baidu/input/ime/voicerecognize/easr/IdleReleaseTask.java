/*
 * Frees the native engine and sets engineState back to 0, but only when the engine is loaded and
 * more than 8000 ms have passed since the last recognition start.
 */
package com.baidu.input.ime.voicerecognize.easr;

import android.os.SystemClock;

import com.baidu.speech.easr.easrNativeJni;

final class IdleReleaseTask implements Runnable {

    IdleReleaseTask() {
    }

    @Override
    public void run() {
        if (VoiceRecognizer.engineState != 0 &&
                SystemClock.uptimeMillis() - VoiceRecognizer.startTime > 8000L) {
            VoiceRecognizer.engineState = 0;
            easrNativeJni.Free();
        }
    }
}
