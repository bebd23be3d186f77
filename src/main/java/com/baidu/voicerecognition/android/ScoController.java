package com.baidu.voicerecognition.android;

/**
 * Opens and closes the audio link (SCO) to a bluetooth headset for {@link BluetoothScoManager}.
 */
interface ScoController {
    /**
     * Neither shown implementation waits for the link to be up.
     */
    void start();

    void stop();
}
