package com.baidu.voicerecognition.android;

/**
 * Carries the audio an app feeds with VoiceRecognitionClient.feedAudioBuffer to the
 * PlatformVoiceRecord that reads it, when the config does not use the default audio source.
 */
final class SyncManager {
    private static SyncManager instance;
    private final java.io.ByteArrayOutputStream pending = new java.io.ByteArrayOutputStream();
    private boolean running;

    static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /**
     * Drops what an earlier run left and accepts audio again.
     */
    synchronized void start() {
        // The reset keeps a new run from reading audio left by the last one.
        pending.reset();
        running = true;
    }

    /**
     * Stops accepting audio and wakes a reader waiting for it.
     */
    synchronized void stop() {
        running = false;
        notifyAll();
    }

    synchronized boolean isRunning() {
        return running;
    }

    synchronized void feed(byte[] buffer, int offset, int length) {
        // Audio fed while stopped is dropped.
        if (running) {
            pending.write(buffer, offset, length);
            notifyAll();
        }
    }

    /**
     * Waits until fed audio is there or the run stops, then takes at most length bytes of it.
     *
     * @return the number of bytes read, 0 once stopped with nothing left
     */
    synchronized int read(byte[] buffer, int offset, int length) {
        while (running && pending.size() == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupted read gives 0.
                return 0;
            }
        }
        // Each read copies all pending bytes and writes the rest back. With 3000 pending and
        // length 1024, it gives 1024 and keeps 1976.
        byte[] all = pending.toByteArray();
        int n = Math.min(length, all.length);
        System.arraycopy(all, 0, buffer, offset, n);
        pending.reset();
        pending.write(all, n, all.length - n);
        return n;
    }
}
