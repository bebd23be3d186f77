package com.baidu.voicerecognition.android;

import android.media.AudioRecord;

/**
 * An AudioRecord that reads its source on a thread of its own (RecordingLoop), reports the level of
 * each buffer to the listener as progress, and queues the samples for {@link #read}. Subclasses
 * replace the source by overriding startSource, readAudio and releaseSource.
 */
public class AudioCapture extends AudioRecord {
    final VoiceRecorderListener listener;
    final VoiceRecorder recorder;
    final AudioCapture source;
    final short[] buffer;
    final int bufferSize;
    final Object stateLock = new Object();
    final Object loopLock = new Object();
    volatile boolean running;
    volatile boolean endOfStream;
    /**
     * True until startRecording, so a release before any start does not wait. Guarded by
     * stateLock.
     */
    boolean done = true;
    /**
     * What read gives once the capture was stopped; RecordThread ends quietly on it.
     */
    static final int READ_STOPPED = -2147483548;
    private short[] queue;
    private int queued;

    /**
     * @param audioCaptureBufferSizeInCallback the length of one source read, in milliseconds
     */
    public AudioCapture(VoiceRecorderListener listener, int audioSource, int sampleRateInHz, int channelConfig,
            int audioFormat, int bufferSizeInBytes, int audioCaptureBufferSizeInCallback, VoiceRecorder recorder) {
        super(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
        this.listener = listener;
        this.recorder = recorder;
        this.source = this;
        // For example, 100 ms at 16000 Hz with 16-bit PCM gives 1600 shorts.
        this.bufferSize = Utility.getVoiceDataSizeInShort(audioCaptureBufferSizeInCallback, sampleRateInHz, audioFormat);
        this.buffer = new short[bufferSize];
        // Room for four reads to start with; dispatchAudio grows it when needed.
        this.queue = new short[bufferSize * 4];
    }

    /**
     * The level of a buffer: the mean magnitude of its first size samples (0 to 32768).
     */
    static long bufferDuration(short[] buffer, int size) {
        if (size <= 0) {
            return 0L;
        }
        long sum = 0L;
        for (int i = 0; i < size; i++) {
            // Widened to int before abs, so -32768 counts as 32768. Samples 100 and -300 give a
            // level of 200.
            sum += Math.abs(buffer[i]);
        }
        // The sum is a long, so long buffers of loud samples do not overflow.
        return sum / size;
    }

    protected void startSource() {
        super.startRecording();
    }

    protected int readAudio(short[] audioData, int offsetInShorts, int sizeInShorts) {
        return super.read(audioData, offsetInShorts, sizeInShorts);
    }

    protected void releaseSource() {
        super.stop();
    }

    /**
     * Called by the loop once it has ended.
     */
    void finish() {
        releaseSource();
    }

    void dispatchAudio(short[] data, int offset, int count) {
        synchronized (loopLock) {
            if (queued + count > queue.length) {
                // At least doubles, so many small appends cost linear copying overall. With a
                // queue of 6400, 6000 queued and 1600 more, it grows to 12800.
                short[] bigger = new short[Math.max(queue.length * 2, queued + count)];
                System.arraycopy(queue, 0, bigger, 0, queued);
                queue = bigger;
            }
            System.arraycopy(data, offset, queue, queued, count);
            queued += count;
            // Wakes a read waiting for samples.
            loopLock.notifyAll();
        }
    }

    @Override
    public void startRecording() {
        startSource();
        endOfStream = false;
        running = true;
        // done is cleared before the loop's thread starts, so a release from here on waits until
        // it is set again.
        synchronized (stateLock) {
            done = false;
        }
        Thread thread = new Thread(new RecordingLoop(this));
        thread.setName("AudioCaptureThread");
        thread.start();
    }

    /**
     * Waits for captured samples and takes at most sizeInShorts of them. With nothing left it gives
     * READ_STOPPED once the capture was stopped, 0 when its source ended.
     */
    @Override
    public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        synchronized (loopLock) {
            // Loops because wait can wake spuriously; it leaves once samples arrive, the capture
            // stops or the source ends.
            while (queued == 0 && running && !endOfStream) {
                try {
                    loopLock.wait();
                } catch (InterruptedException e) {
                    // An interrupted read gives 0, as if nothing was read.
                    return 0;
                }
            }
            // Samples queued before a stop are still handed out; READ_STOPPED comes only once the
            // queue is drained.
            if (queued == 0 && !running) {
                return READ_STOPPED;
            }
            int n = Math.min(sizeInShorts, queued);
            System.arraycopy(queue, 0, audioData, offsetInShorts, n);
            // Moves the rest to the front, so each read copies what it leaves behind.
            System.arraycopy(queue, n, queue, 0, queued - n);
            queued -= n;
            return n;
        }
    }

    @Override
    public void stop() {
        // Cleared before the wakeup, so a woken reader sees the stop.
        running = false;
        synchronized (loopLock) {
            loopLock.notifyAll();
        }
    }

    /**
     * Waits until the loop has let go of the source before releasing it.
     */
    @Override
    public void release() {
        running = false;
        synchronized (stateLock) {
            while (!done) {
                try {
                    stateLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and the release goes ahead anyway.
                    break;
                }
            }
        }
        super.release();
    }
}
