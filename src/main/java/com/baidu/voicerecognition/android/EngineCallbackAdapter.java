package com.baidu.voicerecognition.android;

import java.util.Arrays;

/**
 * Turns the speech engine's callbacks into the client's status messages, its level meter and the
 * session's data. Engine statuses: 0/1 the begin tone starts/ends, 2 audio flows, 3 the engine did not
 * start. Detect results: 0 no speech yet, 1 speech with coded data, 2 the end of speech with its last
 * data, 3 the recording ended without speech.
 */
final class EngineCallbackAdapter implements RecognitionCallback {
    private final VoiceRecognitionClient client;
    /**
     * Set by the first speech data and cleared only by reset, so SPEECH_START goes out once a
     * session.
     */
    private boolean speechSent;

    EngineCallbackAdapter(VoiceRecognitionClient client) {
        this.client = client;
    }

    /**
     * Forgets the last session, so the next one's first data opens a new utterance.
     */
    void reset() {
        speechSent = false;
    }

    private void send(int code) {
        client.statusHandler.obtainMessage(code).sendToTarget();
    }

    @Override
    public void onStatus(int status) {
        switch (status) {
        case 0:
            send(VoiceRecognitionClient.CLIENT_STATUS_PLAY_BEGINE_TONE_START);
            break;
        case 1:
            send(VoiceRecognitionClient.CLIENT_STATUS_PLAY_BEGINE_TONE_END);
            break;
        case 2:
            send(VoiceRecognitionClient.CLIENT_STATUS_START_RECORDING);
            break;
        default:
            // Any status other than 0 to 2 counts as the engine failing to start.
            send(VoiceRecognitionClient.ERROR_RECORDER_UNAVAILABLE);
            break;
        }
    }

    @Override
    public void onResult(int detectResult, int lastDetectState, byte[] data, int dataLength) {
        if (detectResult == 3) {
            send(VoiceRecognitionClient.ERROR_CLIENT_NO_SPEECH);
            return;
        }
        // Result 0 and unknown results carry nothing to pass on.
        if (detectResult != 1 && detectResult != 2) {
            return;
        }
        boolean first = !speechSent;
        if (first) {
            speechSent = true;
            send(VoiceRecognitionClient.CLIENT_STATUS_SPEECH_START);
        }
        // Trimmed to dataLength so the session gets only the valid bytes; a result with no data
        // passes a null chunk.
        byte[] chunk = dataLength > 0 ? Arrays.copyOf(data, dataLength) : null;
        // The end of speech is the session's last data: the engine stops recording after it.
        client.putData(chunk, first, false, detectResult == 2);
        // The end of speech is reported after its last data was handed to the client.
        if (detectResult == 2) {
            send(VoiceRecognitionClient.CLIENT_STATUS_SPEECH_END);
        }
    }

    @Override
    public void onError(int errorCode) {
        send(errorCode);
    }

    @Override
    public void onAudio(short[] data, int size) {
        // The copy holds exactly size samples and belongs to the message; a size past data.length
        // is padded with zeros.
        client.statusHandler.obtainMessage(VoiceRecognitionClient.CLIENT_STATUS_AUDIO_DATA, size, 0,
                Arrays.copyOf(data, size)).sendToTarget();
    }

    /**
     * The recorder reports each buffer's level as its progress; it drives the level meter.
     */
    @Override
    public void onProgress(long level) {
        client.audioLevel = level;
    }
}
