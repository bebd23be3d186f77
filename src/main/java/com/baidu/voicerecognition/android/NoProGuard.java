package com.baidu.voicerecognition.android;

/**
 * Marks the public face of the client, whose names must stay as they are when the app is shrunk.
 */
public interface NoProGuard {
}
