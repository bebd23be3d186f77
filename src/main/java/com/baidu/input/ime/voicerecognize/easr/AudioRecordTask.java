/*
 * Captures 16 kHz microphone audio on an AsyncTask background thread into a large array of shorts
 * that is reused from the start. It forwards the audio to a Handler as message 1 carrying
 * AudioSamples, in chunks whose length is a multiple of 24 samples. recordLoop reads until the
 * recording flag is cleared, then does one final read, stops and releases the recorder. Each read
 * while recording also updates the shared level meter through VoiceRecognizer.setDbLevel. writePos
 * marks where the next read is stored and readPos the first sample not yet sent.
 */
package com.baidu.input.ime.voicerecognize.easr;

import android.media.AudioRecord;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class AudioRecordTask extends AsyncTask<Void, AudioSamples, Void> {

    /**
     * 4,800,000 samples, which is 300 seconds at the 16 kHz capture rate.
     */
    private int capacity = 0x493e00;
    private int sampleRate = 8000;
    private short buffer[] = new short[capacity];
    private int writePos = 0;
    private int readPos = 0;
    private Handler resultHandler;
    public File outputFile = null;
    public boolean recording = false;

    public AudioRecordTask(Handler handler) {
        resultHandler = handler;
    }

    @SuppressWarnings("unchecked")
    protected Void recordLoop(Void avoid[]) {
        AudioRecord micRecord;
        int bufferSize = 0;
        short audioBuffer[] = null;
        int sampleCount = 0;
        writePos = 0;
        readPos = 0;
        micRecord = null;
        try {
            bufferSize = AudioRecord.getMinBufferSize(16000, 2, 2);
            audioBuffer = new short[bufferSize];
            micRecord = new AudioRecord(1, 16000, 2, 2, bufferSize);
            micRecord.startRecording();
            do {
                if (recording) {
                    sampleCount = micRecord.read(audioBuffer, 0, audioBuffer.length);
                    for (int i = 0; i < sampleCount; i++) {
                        synchronized (this) {
                            buffer[writePos + i] = audioBuffer[i];
                        }
                    }

                    long df = 0;
                    for (int j = 0; j < sampleCount; j++)
                        df += audioBuffer[j] * audioBuffer[j];
                    // The level is the mean squared sample divided by 10000 and then halved by the
                    // shift; for a read where every sample is 1000, the mean is 1,000,000, giving
                    // 100 and then 50.
                    VoiceRecognizer.setDbLevel(Math.abs((int) ((float) df / sampleCount) / 10000) >> 1);
                    sendChunks(writePos, sampleCount);
                    writePos = writePos + sampleCount;
                    // Wraps to the start when fewer than bufferSize slots remain, so the next read
                    // of up to bufferSize samples never runs past the end of the array.
                    if (capacity - writePos < bufferSize)
                        writePos = 0;
                } else {
                    // One last read after recording was switched off
                    sampleCount = micRecord.read(audioBuffer, 0, audioBuffer.length);
                    for (int i = 0; i < sampleCount; i++) {
                        synchronized (this) {
                            buffer[writePos + i] = audioBuffer[i];
                        }
                    }
                    sendChunks(writePos, sampleCount);
                    writePos = writePos + sampleCount;
                    if (capacity - writePos < bufferSize)
                        writePos = 0;
                    break;
                }
            } while (true);
            micRecord.stop();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (micRecord != null)
                micRecord.release();
        }
        return null;
    }

    // Hands the buffered samples on in whole blocks of 24
    @SuppressWarnings({"unchecked", "rawtypes"})
    void sendChunks(int i, int j) {
        // Counts samples from readPos to the end of the fresh data, rounded down to a multiple of
        // 24; with readPos 0, i 0 and j 1000 it sends 984 samples and leaves 16 for the next call.
        int chunkLength = (i + j) - readPos;
        chunkLength -= chunkLength % 24;
        if (chunkLength >= 24) {
            short shortBuffer[] = new short[chunkLength];
            for (int k = 0; k < chunkLength; k++)
                shortBuffer[k] = buffer[k + readPos];

            readPos = readPos + chunkLength;
            AudioSamples audioSamples = new AudioSamples(shortBuffer);
            Message message = resultHandler.obtainMessage(1, audioSamples);
            resultHandler.sendMessage(message);
        }
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        return recordLoop(arg0);
    }
}
