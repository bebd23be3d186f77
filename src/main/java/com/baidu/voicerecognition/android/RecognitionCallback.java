/*
 * Receives engine status codes, detection results with native callback bytes, errors, raw audio
 * chunks and elapsed recording time.
 */
package com.baidu.voicerecognition.android;

abstract interface RecognitionCallback
{
    public abstract void onStatus(int status);

    public abstract void onResult(int detectResult, int lastDetectState, byte[] data, int dataLength);

    public abstract void onError(int errorCode);

    public abstract void onAudio(short[] data, int size);

    public abstract void onProgress(long timeInMs);
}
