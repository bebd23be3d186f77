package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.AudioManager;

/**
 * Routes the microphone through the headset's SCO link with the AudioManager.
 */
class DefaultScoController implements ScoController {
    private final AudioManager audioManager;

    DefaultScoController(BluetoothScoManager manager) {
        // manager.mContext must be set before this is built.
        audioManager = (AudioManager) manager.mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void start() {
        // SCO is started before routing is switched on; stop undoes both in reverse order.
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
    }

    @Override
    public void stop() {
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }
}
