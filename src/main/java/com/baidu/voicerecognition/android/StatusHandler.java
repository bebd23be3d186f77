/*
 * Dispatches client messages on the given looper by the category that Utility.getMessageType
 * derives from each code. Audio, status, network and error messages go to the matching
 * VoiceRecognitionClient handler. Nothing is dispatched while the client has no listener.
 */
package com.baidu.voicerecognition.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class StatusHandler extends Handler {
    final VoiceRecognitionClient client;

    StatusHandler(VoiceRecognitionClient client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        
        if (this.client.listener == null) {
            return;
        }
        final int code = msg.what;
        final int what = Utility.getMessageType(code);
        switch (what) {
        case 0:
            // Code 11 carries audio data in obj, with its size in arg1; other category-0 codes are
            // status changes.
            if (code == 11) {
                this.client
                        .handleAudioData(msg.obj, msg.arg1);
            } else {
                this.client.handleClientStatus(code);
            }
            break;
        case 65536:
            // Network messages tagged with a different session object are dropped, so replies for
            // an earlier session never reach the current one.
            if (this.client.session == msg.obj) {
                final Bundle data = msg.getData();
                this.client.handleNetworkStatus(code, data);
            }
            break;

        case 131072:
        case 196608:
        case 262144:
        case 327680:
            this.client.handleError(what, code);
            break;
        }
    }
}
