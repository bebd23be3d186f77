package com.baidu.voicerecognition.android;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the client's native engine (libBDVoiceRecognitionClient_V1, which can't be had): a
 * loudness detector that passes the audio on as 16-bit little-endian PCM. Detect gives 0 before a
 * sample louder than 1000 came, 1 after, and at the end (data null) 2 after speech, else 3.
 */
@Implements(JNI.class)
public class ShadowJNI {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private boolean speech;
    private boolean ended;

    @Implementation
    protected int mfeInit(int rate, int format) {
        out.reset();
        speech = false;
        ended = false;
        return 0;
    }

    @Implementation
    protected int mfeSendData(short[] data, int size) {
        if (data == null) {
            ended = true;
            return 0;
        }
        for (int i = 0; i < size; i++) {
            // The flag latches: once one sample is above 1000 it stays set until mfeInit.
            speech |= Math.abs(data[i]) > 1000;
            // The low byte goes first; for example, 3000 (0x0BB8) is written as B8 0B.
            out.write(data[i] & 0xff);
            out.write((data[i] >> 8) & 0xff);
        }
        return 0;
    }

    @Implementation
    protected int mfeDetect() {
        return ended ? (speech ? 2 : 3) : (speech ? 1 : 0);
    }

    @Implementation
    protected int mfeGetCallbackData(byte[] buffer, int length) {
        byte[] all = out.toByteArray();
        int n = Math.min(length, all.length);
        System.arraycopy(all, 0, buffer, 0, n);
        out.reset();
        // Bytes beyond length stay queued for the next call; for example, 10 queued and length 4
        // leaves 6.
        out.write(all, n, all.length - n);
        return n;
    }
}
