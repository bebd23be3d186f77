/*
 * Holds the state of one recording session and the rules RecordThread follows. start2 sets
 * recording and starts a RecordThread. stop(cancel) either releases the source at once and marks
 * the session finished, or records a stop time so the thread still drains the samples captured up
 * to then. getAvailableSamples connects these as the read loop's gate, and a send thread with a
 * RecorderHandler delivers batches. The recording flag and stop time are guarded by this object's
 * monitor, while finished and released are volatile and shared with RecordThread.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.FileOutputStream;
import java.nio.ShortBuffer;

class VoiceRecorder {

    static final String logTag = VoiceRecorder.class.getSimpleName();
    // ms
    private long recordStartTime;
    private boolean recording = false;
    /**
     * Set only by a cancel; it makes getAvailableSamples return -1 and stops RecordThread from
     * delivering the leftover batch.
     */
    public volatile boolean finished = false;
    /**
     * Set by whichever of stop(true) and RecordThread releases the source first, both while
     * holding this object's lock.
     */
    public volatile boolean released = false;
    private long stopTime = 0;
    /**
     * Samples accepted by RecordThread so far, subtracted from the samples due at a normal stop.
     */
    int sentSamples = 0;
    public long startTime = 0;
    AudioRecord audioRecord;
    Context context;
    VoiceRecorderListener listener;
    HandlerThread sendThread;
    Handler sendHandler;
    /**
     * Shared by all instances so only one RecordThread records at a time; startLock is the monitor
     * RecordThread waits on.
     */
    static volatile boolean starting = false;
    static byte[] startLock = new byte[0];

    VoiceRecognitionConfig config;

    /**
     * Creates a new instance.
     *
     * @param listener The listener for sending data.
     * @param config   the recognition config
     */
    public VoiceRecorder(Context context, VoiceRecorderListener listener, VoiceRecognitionConfig config) {
        this.context = context;
        // Both listener and config are required; if either is null, IllegalArgumentException is
        // thrown.
        if (listener != null && config != null) {
            this.listener = listener;
            this.config = config;
        } else {
            throw new IllegalArgumentException(
                    "When creating a VoiceRecorder, VoiceRecorderListener SHOULD NOT be null");
        }
        // Each instance owns one send thread. A cancel quits it, and chunks posted to sendHandler
        // after that are not delivered; otherwise RecordThread quits it once its chunks are sent.
        sendThread = new HandlerThread("SendDataThread");
        sendThread.start();
        sendHandler = new RecorderHandler(this, sendThread.getLooper());

    }


    /**
     * Returns maxNeeded while recording. Returns -1 after a cancel, or when no stop time later
     * than the start exists. Otherwise returns the samples due up to stopTime minus those already
     * sent. If the helper gives 16000 samples for a 1000 ms session and 15360 were sent, 640
     * remain; the loop then takes 512, then 128, and stops at 0.
     */
    private synchronized int getAvailableSamples(int maxNeeded) {
        if (!recording) {
            if (finished)
                return -1;
            if (stopTime > recordStartTime) {

                int r = Utility.getVoiceDataSizeInShort((int) (stopTime - recordStartTime),
                        audioRecord.getSampleRate(), audioRecord.getAudioFormat()) - sentSamples;
                return r;
            } else
                return -1;
        }
        return maxNeeded;
    }

    /**
     * Appends size samples. Once the position reaches threshold, it copies the whole batch to
     * shortcopy, resets the buffer and returns the batch size; otherwise it returns -1. With
     * threshold 2048 and 512-sample puts, the fourth put returns 2048. shortcopy must hold the
     * buffer's full capacity.
     */
    final int fillBuffer(short[] data, int size, ShortBuffer buffer, int threshold, short[] shortcopy) {
        if (buffer.remaining() < size) {
            throw new IllegalStateException("need to set right sizes for buffers to ensure puttingg data");
        }
        buffer.put(data, 0, size);
        if (buffer.position() >= threshold) {
            final int oldpos = buffer.position();
            buffer.flip();
            buffer.get(shortcopy, 0, buffer.limit());
            buffer.clear();
            return oldpos;
        } else
            return -1;
    }

    private FileOutputStream openOutputStream(final AudioRecord audioRecord) {
        return null;
    }

    // used by RecordThread
    static FileOutputStream openOutputStreamOf(VoiceRecorder recorder, AudioRecord audioRecord) {
        return recorder.openOutputStream(audioRecord);
    }

    // used by RecordThread
    static int availableSamplesOf(VoiceRecorder recorder, int maxNeeded) {
        return recorder.getAvailableSamples(maxNeeded);
    }

    final synchronized void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * The buffer size is the helper's value for 8000 ms, doubled and raised to at least the
     * platform minimum. A mock record takes precedence. Otherwise a PlatformVoiceRecord fed by
     * SyncManager is used, unless the default source is requested; then a plain AudioRecord is
     * used below ECLAIR_MR1 and an AudioCapture from ECLAIR_MR1 on.
     */
    final void createAudioRecord() {
        try {
            final int rate = this.config.sampleRate;
            int minSize;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1) {
                minSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
            } else {
                minSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            }
            int size = Utility.getVoiceDataSizeInShort(8000, rate,
                    AudioFormat.ENCODING_PCM_16BIT);
            size *= 2;

            if (size <= minSize) {
                size = minSize;
            }
            if (this.config.mockRecord != null) {
                audioRecord = this.config.mockRecord;
            } else if (!this.config.useDefaultAudioSource) {
                audioRecord = new PlatformVoiceRecord(this.listener, AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size, 32, this);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR_MR1) {
                    audioRecord = new AudioRecord(AudioSource.MIC, rate, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, size);
                } else {
                    audioRecord = new AudioCapture(this.listener, AudioSource.MIC, rate,
                            AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, size,
                            32, this);
                }
            }

        } catch (IllegalArgumentException e) {
            // On either exception, audioRecord keeps its earlier value, and RecordThread treats a
            // null or uninitialised record as an init failure.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            // this may occur if permission problem
            SpeechLogger.logE("AudioRecord() is denied by permission");
        }
    }

    final void markStartTime() {
        this.recordStartTime = System.currentTimeMillis();
    }

    /**
     * stop recording
     */
    public synchronized void stop(boolean cancel) {
        if (this.recording) { // filter double stop
            this.recording = false;
            // Checked before a cancel nulls audioRecord, because the instanceof test would fail
            // afterwards.
            final boolean platformSource = this.audioRecord instanceof PlatformVoiceRecord;
            if (cancel) {
                if (!this.finished) {
                    // stop audio input stream
                    if (this.audioRecord != null) {
                        try {
                            this.audioRecord.stop();
                        } catch (IllegalStateException ex) {
                        }
                        this.audioRecord.release();
                        this.audioRecord = null;
                        this.released = true;
                    }
                    this.finished = true;
                }
            } else {
                this.stopTime = System.currentTimeMillis();
            }

            if (!this.config.useDefaultAudioSource) {
                if (platformSource) {
                    SyncManager.getInstance().stop();
                }
            }

            // After a normal stop the record loop still posts the tail; it quits the send thread.
            if (cancel && this.sendThread != null) {
                this.sendThread.quit();
            }
        }
    }

    /**
     * <p>
     * start recording.
     * </p>
     * <p>
     * see {@link #stop(boolean)}
     * </p>
     */
    public void start2() {
        // The flag is set before the thread starts, so the loop's first availability check already
        // returns maxNeeded.
        if (!isRecording()) {
            this.setRecording(true);
            new RecordThread(this).start();
        }
    }

    public synchronized boolean isRecording() {
        return this.recording;
    }

    /**
     * return AudioRecord.
     */
    AudioRecord getAudioRecord() {
        return this.audioRecord;
    }
}
