package com.baidu.voicerecognition.android;

import android.bluetooth.BluetoothAdapter;

/**
 * Looks up the bluetooth adapter on the main looper for a {@link BluetoothScoManager} built on another
 * thread, then wakes the thread waiting on this task.
 */
class AdapterInitTask implements Runnable {
    final BluetoothScoManager owner;
    /**
     * Set only while holding this task's monitor and followed by notifyAll, so a waiter should
     * loop on it under the same lock.
     */
    volatile boolean done;

    AdapterInitTask(BluetoothScoManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Written before done is set, so a thread that saw done also sees the adapter.
        owner.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        synchronized (this) {
            done = true;
            notifyAll();
        }
    }
}
