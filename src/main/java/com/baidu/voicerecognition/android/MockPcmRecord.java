/*
 * Replays raw 16-bit PCM from a file through the AudioRecord interface, so callers read file
 * samples as if they came from the microphone. startRecording sets a pacing clock, and read sleeps
 * to keep real-time speed before converting bytes to shorts. stop closes the stream under the same
 * lock that read uses; after that, getState reports 0 and read returns -1.
 */
package com.baidu.voicerecognition.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteOrder;

public class MockPcmRecord extends AudioRecord implements NoProGuard {
    private FileInputStream m_input;
    private long m_last_read_ms;
    private boolean m_real_time;
    private int m_rate;
    private String m_file_name;

    public MockPcmRecord(String fileName, int rate, int bufferSize) throws FileNotFoundException {
        super(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        m_input = null;
        m_last_read_ms = 0;
        m_real_time = true;
        m_rate = 0;
        m_file_name = "";
        m_rate = rate;
        m_input = new FileInputStream(fileName);
        m_file_name = new File(fileName).getName();
    }

    public String getFileName() {
        return m_file_name;
    }

    @Override
    public int getSampleRate() {
        return m_rate;
    }

    @Override
    public int getState() {
        // Reports 1 while the file is open and 0 once stop has cleared the stream.
        return m_input == null ? 0 : 1;
    }

    @Override
    public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        ByteOrder byteOrder;
        byte[] buffer;
        int dataLen;
        int ret = -1;
        byteOrder = ByteOrder.nativeOrder();
        buffer = new byte[sizeInShorts * 2];
        dataLen = -1;
        if (this.m_input != null) {
            try {
                // This is the buffer's duration in ms, for example 320 shorts at 16000 Hz gives
                // 320 / 16 = 20. A rate below 1000 makes the divisor zero and throws.
                int milliseconds = sizeInShorts / (m_rate / 1000);
                long now = System.currentTimeMillis();
                if (m_real_time && now - m_last_read_ms < milliseconds) {
                    long sleepMs = m_last_read_ms + milliseconds - now;
                    Thread.sleep(sleepMs);
                }
                m_last_read_ms += milliseconds;
                synchronized (this) {
                    if (m_input != null) {
                        dataLen = m_input.read(buffer, 0, sizeInShorts * 2);
                    }
                }
            } catch (IOException ex) {
            } catch (InterruptedException ex) {
            }
            if (dataLen > 0) {
                // An odd trailing byte is dropped by dataLen / 2.
                for (int i = 0; i < dataLen / 2; i++) {
                    short s;
                    if (byteOrder.equals(ByteOrder.BIG_ENDIAN)) {
                        s = (short) ((buffer[i * 2] & 0xFF) << 8 | buffer[i * 2 + 1] & 0xFF);
                    } else {
                        s = (short) ((buffer[i * 2 + 1] & 0xFF) << 8 | buffer[i * 2] & 0xFF);
                    }
                    audioData[offsetInShorts + i] = s;
                }
                ret = dataLen / 2;
            } else {
                // End of file, a read error or an interrupted sleep leaves dataLen at -1 or 0, so
                // read returns this fixed negative code.
                ret = -2147483548;
            }
        }

        return ret;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void startRecording() {
        // Without this, the clock starts at 0 and reads never sleep.
        m_last_read_ms = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        synchronized (this) {
            if (m_input != null) {
                try {
                    m_input.close();
                } catch (IOException ex) {
                }
            }
            m_input = null;
        }
    }
}
