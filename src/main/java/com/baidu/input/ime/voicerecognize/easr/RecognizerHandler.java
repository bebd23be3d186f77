/*
 * Dispatches messages on the thread that created it. Message 0 restarts recognition with the
 * stored listener after the engine loads, and 1 passes recorder chunks to the recognition task.
 * Messages 2 and 3 forward partial and final results as statuses 10 and 5. Message 5 reports
 * status 0 after a start, and 7 reports status 0x20001 after a failed engine load.
 */
package com.baidu.input.ime.voicerecognize.easr;

import android.os.Handler;
import android.os.Message;

class RecognizerHandler extends Handler {

    final VoiceRecognizer owner;

    RecognizerHandler(VoiceRecognizer recognizer) {
        super();
        owner = recognizer;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleMessage(Message message) {
        switch (message.what) {
            case 0:
                owner.startVoiceRecognition(owner.clientListener, null);
                break;

            case 1:
                AudioSamples audioSamples = (AudioSamples) message.obj;
                owner.recognitionTask.enqueue(audioSamples);
                break;

            case 2:
                owner.clientListener.onClientStatusChange(10, message.obj);
                break;

            case 3:
                owner.clientListener.onClientStatusChange(5, message.obj);
                break;

            case 4:
                // Same end-of-speech path as speakFinish, but it accepts any nonzero task state;
                // the 256 zero samples give decodeLoop a last chunk to finish on.
                if (owner.recognitionTask != null && owner.recognitionTask.taskState != 0) {
                    owner.clientListener.onClientStatusChange(4, null);
                    owner.recognitionTask.taskState = 2;
                    short padding_data[] = new short[256];
                    for (int i = 0; i < 256; i++)
                        padding_data[i] = 0;

                    AudioSamples padding_audio = new AudioSamples(padding_data);
                    owner.recognitionTask.enqueue(padding_audio);
                }
                break;

            case 5:
                if (owner.clientListener != null)
                    owner.clientListener.onClientStatusChange(0, null);

                break;

            case 7:
                owner.clientListener.onClientStatusChange(0x20001, null);
                break;

            default:
                break;
        }
    }
}
