/*
 * An AudioCapture whose samples come from the SyncManager singleton instead of the microphone.
 * startSource starts SyncManager, and stop stops the capture first and SyncManager after it.
 * readAudio turns the bytes SyncManager delivers into 16-bit samples in native byte order.
 */
package com.baidu.voicerecognition.android;

import java.nio.ByteOrder;

/**
 * 从 SyncManager 读取音频数据的采样器。
 */
public class PlatformVoiceRecord extends AudioCapture {

    public PlatformVoiceRecord(VoiceRecorderListener listener, int audioSource, int sampleRateInHz,
            int channelConfig, int audioFormat, int bufferSizeInBytes, int audioCaptureBufferSizeInCallback,
            VoiceRecorder recorder) {
        super(listener, audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes,
                audioCaptureBufferSizeInCallback, recorder);
    }

    @Override
    protected void releaseSource() {
    }

    /**
     * Reads up to twice sizeInShorts bytes while SyncManager runs and returns the number of whole
     * samples, dropping an odd trailing byte, so 5 bytes read give 2 samples. When nothing is
     * read, the requested range is zero-filled and the full sizeInShorts is returned, so the
     * caller sees silence rather than a short read.
     */
    @Override
    protected int readAudio(short[] audioDataShort, int offsetInShorts, int sizeInShorts) {
        int readCount = 0;
        final ByteOrder bo = ByteOrder.nativeOrder();
        final byte[] bufferBytes = new byte[sizeInShorts * 2];
        if (SyncManager.getInstance().isRunning()) {
            readCount = SyncManager.getInstance().read(bufferBytes, 0, sizeInShorts * 2);
        }
        if (readCount > 0) {
            for (int i = 0; i < readCount / 2; i++) {
                // Bytes are paired in the host's order: on a little-endian host, 0x34 followed by
                // 0x12 gives 0x1234.
                if (bo.equals(ByteOrder.BIG_ENDIAN)) {
                    final int b1 = (bufferBytes[i * 2] & 0xFF) << 8;
                    final int b2 = (bufferBytes[i * 2 + 1]) & 0xFF;
                    audioDataShort[offsetInShorts + i] = (short) (b1 | b2);
                } else {
                    final int b1 = (bufferBytes[i * 2]) & 0xFF;
                    final int b2 = (bufferBytes[i * 2 + 1] << 8) & 0xFF00;
                    audioDataShort[offsetInShorts + i] = (short) (b1 | b2);
                }
            }
            sizeInShorts = readCount / 2;
        } else {
            for (int i = 0; i < sizeInShorts; i++) {
                audioDataShort[offsetInShorts + i] = 0;
            }
        }
        return sizeInShorts;
    }

    @Override
    public void startRecording() {
        super.startRecording();

    }

    @Override
    protected void startSource() {
        SyncManager.getInstance().start();
    }

    @Override
    public void stop() {
        super.stop();
        SyncManager.getInstance().stop();
    }
}
