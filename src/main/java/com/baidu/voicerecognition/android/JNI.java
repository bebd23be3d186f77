/*
 * Declares native entry points into a compiled library; each returns an int, and the Java side
 * only passes buffers, lengths and integer parameter pairs through them.
 */
package com.baidu.voicerecognition.android;

class JNI {
    public native int mfeClose();
    public native int mfeDetect();
    public native int mfeExit();
    public native int mfeGetCallbackData(byte abyte0[], int i);
    public native int mfeInit(int i, int j);
    public native int mfeOpen();
    public native int mfePutCvn(byte byte0);
    public native int mfeSendData(short aword0[], int i);
    public native int mfeSetParam(int i, int j);
    public native int mfeStart();
    public native int mfeStop();
}
