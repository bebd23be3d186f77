/*
 * Runs on the recorder's send thread and passes each posted audio batch to the listener's
 * onAudioData, with arg1 as the sample count; messages other than 65536 are ignored.
 */
package com.baidu.voicerecognition.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class RecorderHandler extends Handler {
    final VoiceRecorder recorder;
    RecorderHandler(VoiceRecorder recorder, Looper looper) {
        super(looper);
        this.recorder = recorder;
    }
    @Override
    public void handleMessage(Message msg) {
        
        final int code = msg.what;
        final int recivedCount = msg.arg1;
        switch(code) {
        case 65536:
            final short[] v = (short[]) msg.obj;
            // A batch is dropped when the listener has been cleared.
            if (this.recorder.listener != null) {
                this.recorder.listener.onAudioData(this.recorder, v, recivedCount);
            }
            break;
        }
    
    }
}
