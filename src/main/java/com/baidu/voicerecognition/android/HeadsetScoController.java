package com.baidu.voicerecognition.android;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

/**
 * Opens the SCO link by starting voice recognition on each connected headset (API 11 and later).
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class HeadsetScoController implements ScoController, BluetoothProfile.ServiceListener {
    private BluetoothHeadset headset;

    HeadsetScoController(BluetoothScoManager manager) {
        if (manager.mBluetoothAdapter != null) {
            // The proxy arrives later in onServiceConnected; until then start and stop do nothing,
            // and without an adapter they never do.
            manager.mBluetoothAdapter.getProfileProxy(manager.mContext, this, BluetoothProfile.HEADSET);
        }
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        headset = (BluetoothHeadset) proxy;
    }

    @Override
    public void onServiceDisconnected(int profile) {
        headset = null;
    }

    @Override
    public void start() {
        // Read into a local once, because onServiceDisconnected may clear the field between the
        // check and the use.
        BluetoothHeadset h = headset;
        if (h != null) {
            // Every connected headset is asked, not just one.
            for (BluetoothDevice device : h.getConnectedDevices()) {
                h.startVoiceRecognition(device);
            }
        }
    }

    @Override
    public void stop() {
        BluetoothHeadset h = headset;
        if (h != null) {
            for (BluetoothDevice device : h.getConnectedDevices()) {
                h.stopVoiceRecognition(device);
            }
        }
    }
}
