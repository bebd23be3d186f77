/*
 * Turns timeout message 393216 into status message 131078 on the client's statusHandler, so the
 * timeout is handled on that handler's thread; other messages are ignored.
 */
package com.baidu.voicerecognition.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TimeoutHandler extends Handler {
    final VoiceRecognitionClient client;

    TimeoutHandler(VoiceRecognitionClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        final int code = msg.what;
        switch (code) {
        case 393216:
            this.client.statusHandler
                    .obtainMessage(131078).sendToTarget();
            break;
        default:
            break;
        }
    }
}
