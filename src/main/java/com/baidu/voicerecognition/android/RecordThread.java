/*
 * Runs one recording session for a VoiceRecorder on a dedicated high-priority thread. run admits
 * one session at a time across all recorders through the static starting flag and startLock,
 * optionally starts Bluetooth SCO, then calls doRecord. doRecord reads the source in chunks of at
 * most cap samples and gathers them in a ShortBuffer. Each batch of at least notifySize samples is
 * posted to the send thread, where RecorderHandler passes it to onAudioData. At the end it drains
 * the send thread, hands over the leftover, releases the source and calls onRecordEnd.
 */
package com.baidu.voicerecognition.android;

import android.media.AudioRecord;
import android.os.Looper;

import com.baidu.android.common.logging.Log;

import java.nio.ShortBuffer;

/**
 * 一个简单的音频采样器的实现，从音频硬件中读取内容，并调用监听者的 {@link VoiceRecorderListener#onAudioData(VoiceRecorder,short[],int)} 方法
 */
class RecordThread extends Thread {
    final VoiceRecorder recorder;

    public RecordThread(VoiceRecorder recorder) {
        super();
        this.recorder = recorder;
        this.setName("VoiceRecordThread");
    }

    public void doRecord() {
        // 提高采样线程的线程优先级
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        this.recorder.createAudioRecord();
        final AudioRecord record = this.recorder.audioRecord;
        // An init failure clears the recording flag, so start2 can run again, and reports
        // onStart(false).
        if (record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(VoiceRecorder.logTag, "AudioRecord init fail");
            this.recorder.setRecording(false);
            this.recorder.listener.onStart(this.recorder, false);
            return;
        }
        // record started
        if (!this.recorder.listener.onStart(this.recorder, true)) {
            record.release();
            this.recorder.audioRecord = null;
            return;
        }
        final int sampleRate = record.getSampleRate();
        final int audioFormat = record.getAudioFormat();
        // 每次采样缓冲区最少取 32ms 的语音数据大小
        int cap = Utility.getVoiceDataSizeInShort(32, sampleRate,
                audioFormat);
        if (this.recorder.config != null && this.recorder.config.speechMode == 0) {
        } else if (this.recorder.config != null && this.recorder.config.speechMode == 1) {
        }
        // 每次通知上级的语音数据大小为 128ms
        int notifySize = Utility.getVoiceDataSizeInShort(128, sampleRate,
                audioFormat);
        short[] data = new short[cap];
        // A capacity of cap + notifySize never overflows: a batch is flushed once the position
        // reaches notifySize, so before each put the position is below notifySize, and a put adds
        // at most cap. With cap 512 and notifySize 2048, the position peaks at 2047 + 512 = 2559
        // of 2560.
        ShortBuffer buffer = ShortBuffer.allocate(cap + notifySize);
        short[] shortcopy = new short[buffer.capacity()];
        VoiceRecorder.openOutputStreamOf(this.recorder, record);
        // getAvailableSamples measures a normal stop against this start time.
        this.recorder.markStartTime();
        try {
            Looper.prepare();

            this.recorder.startTime = System.currentTimeMillis();
            record.startRecording();
        } catch (IllegalStateException e) {
            this.recorder.listener.onError(196610);
            record.release();
            return;
        }
        int count;
        // While recording, cap is returned. After a normal stop, the samples still due up to the
        // stop time are returned; this can exceed cap and is clamped below. After a cancel, -1 is
        // returned. The loop ends when none remain.
        while ((count = VoiceRecorder.availableSamplesOf(this.recorder, cap)) > 0) {
            int actualCap = Math.min(count, data.length);
            count = record.read(data, 0, actualCap);
            // This read result leaves the loop through the normal end path rather than the error
            // path below.
            if (count == -2147483548) {
                break;
            }
            if (count > 0) {
                // Clamped again because a stop can happen during the blocking read: if 300 samples
                // remain due and 512 were read, only 300 are kept.
                count = Math.min(count, VoiceRecorder.availableSamplesOf(this.recorder, cap));
                if (count > 0) {
                    if (this.recorder.listener != null) {
                        int oldpos = this.recorder.fillBuffer(data, count, buffer, notifySize, shortcopy);
                        if (oldpos > 0) {
                            // A fresh copy is sent because the next flush overwrites shortcopy
                            // while the send thread may still be delivering this batch.
                            short[] newcopy = new short[oldpos];
                            System.arraycopy(shortcopy, 0, newcopy, 0, oldpos);
                            this.recorder.sendHandler.obtainMessage(65536,
                                    oldpos, 0, newcopy).sendToTarget();
                        }
                    }
                    // Counts every accepted sample, including those still waiting in the buffer,
                    // for getAvailableSamples to subtract.
                    this.recorder.sentSamples += count;
                }
            } else {
                // A zero or negative read is reported as an error. The source is released and
                // onRecordEnd is not called, and the send thread is quit.
                this.recorder.listener.onError(196609);
                this.recorder.sendThread.quit();
                try {
                    record.stop();
                } catch (IllegalStateException ex) {
                }
                record.release();
                return;
            }
        }

        // The send thread quits behind the chunks posted so far and is waited for, so they reach
        // the listener before the rest below and onRecordEnd. A cancel has quit it already.
        this.recorder.sendHandler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quit();
            }
        });
        try {
            this.recorder.sendThread.join();
        } catch (InterruptedException e) {
        }

        // After a cancel, finished is set and the leftover is dropped. Otherwise the partial batch
        // below notifySize goes straight to the listener on this thread, now that the send thread
        // has ended.
        if (!this.recorder.finished && buffer.position() > 0 && this.recorder.listener != null) {
            final int len = buffer.position();
            buffer.flip();
            buffer.get(shortcopy, 0, len);
            buffer.clear();
            if (len > 0) {
                Log.v(VoiceRecorder.logTag, len * 2 + " bytes notified to listener");
                this.recorder.listener.onAudioData(this.recorder, shortcopy, len);
            }
        }

        // Locked on the recorder because stop(true) can release the source from another thread;
        // released keeps the source from being stopped and released twice.
        synchronized (this.recorder) {
            if (!this.recorder.released) {
                try {
                    this.recorder.audioRecord.stop();
                } catch (IllegalStateException ex) {

                }
                this.recorder.audioRecord.release();
                this.recorder.released = true;
            }
        }

        if (this.recorder.listener != null) {
            this.recorder.listener.onRecordEnd(this.recorder);
            // Cleared after onRecordEnd; the send thread has ended by then.
            this.recorder.listener = null;
        }
    }

    @Override
    public void run() {
        // A thread that finds starting set waits up to a second for notifyAll from the running
        // session's finally. If the flag is still set after that, the start fails with
        // onStart(false).
        synchronized (VoiceRecorder.startLock) {
            if (VoiceRecorder.starting) {
                try {
                    if (android.util.Log.isLoggable(VoiceRecorder.logTag, android.util.Log.DEBUG)) {
                        android.util.Log.d(VoiceRecorder.logTag, this + "wait idle start:" + System.nanoTime());
                    }
                    VoiceRecorder.startLock.wait(1000);
                } catch (InterruptedException e) {
                    this.recorder.setRecording(false);
                    this.recorder.listener.onStart(this.recorder, false);
                    com.baidu.android.common.logging.Log.w(VoiceRecorder.logTag, "AudioRecord init fail", e);
                    return;
                }
            }
            if (VoiceRecorder.starting) {
                if (android.util.Log.isLoggable(VoiceRecorder.logTag, android.util.Log.DEBUG)) {
                    android.util.Log.d(VoiceRecorder.logTag, this + "wait idle timeout:" + System.nanoTime());
                }
                this.recorder.setRecording(false);
                this.recorder.listener.onStart(this.recorder, false);
                Log.w(VoiceRecorder.logTag, "VoiceRecordThread start timeout");
                return;
            } else {
                // Claimed while holding the lock, so two threads cannot both pass the check.
                VoiceRecorder.starting = true;
            }
        }// end sync
        if (this.recorder.config.isUseBluetooth()) {
            final boolean hasPermission = Utility.hasPermission(this.recorder.context, android.Manifest.permission.BLUETOOTH);
            // The flag is cleared here because the finally below does not yet cover this return.
            if (!hasPermission) {
                Log.e(VoiceRecorder.logTag, "BlueTooth is not available or permission deny");
                this.recorder.listener.onError(196611);
                VoiceRecorder.starting = false;
                return;
            }
            BluetoothScoManager.getInstance(this.recorder.context).start();
        }
        try {
            doRecord();
        } finally {
            // Clears the flag and wakes waiting threads even when doRecord throws.
            synchronized (VoiceRecorder.startLock) {
                VoiceRecorder.starting = false;
                if (android.util.Log.isLoggable(VoiceRecorder.logTag, android.util.Log.DEBUG)) {
                    android.util.Log.d(VoiceRecorder.logTag, this + "end:" + System.nanoTime());
                }
                VoiceRecorder.startLock.notifyAll();
            }
        }

    }
}
