/*
 * Hands every message it receives to the session's handlePostMessage, running it on whichever
 * looper the handler was built with.
 */
package com.baidu.voicerecognition.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PostHandler extends Handler {

    final RecognitionSession session;


    PostHandler(RecognitionSession session, Looper looper) {
        super(looper);
        this.session = session;
    }

    @Override
    public void handleMessage(Message msg) {
        session.handlePostMessage(msg);
    }
}
