package com.baidu;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.AppState;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A class to record handwriting coordinates of the inputed Chinese character.
 * */
public final class HandwritingRecorder {

    /**
     * Buffer to hold data to be saved for handwiriting file.
     * */
    private byte[] buffer;

    /**
     * Data length in buffer. It is flushed once it reaches 128 bytes.
     * */
    private int bufferLength = 0;

    /**
     * File path for storing handwriting data.
     * */
    private String filepath;

    /**
     * Contructs HandwritingRecorder class with providing storage file path.
     * */
    public HandwritingRecorder() {
        // A 4096-byte buffer holds encoded points. Data that would overflow it is dropped in
        // append.
        buffer = new byte[4096];
        filepath = AppState.sysFilePath + AppStrings.fileNames[36];
    }

    /**
     * Stores the record buffer contents to media card.
     * */
    private final void flushEncrypted() {
        File file = new File(filepath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            } else if (file.length() + bufferLength > 20 * 1024) {// 20KB.
                // file is full, keep the buffer as it is.
                return;
            }
            // buffer to data
            byte[] cd = new byte[bufferLength];
            System.arraycopy(buffer, 0, cd, 0, bufferLength);
            // Each flush becomes one RSA-encrypted block.
            byte[] data = AppState.chiperEncrypt.RSAEncrypt(cd);
            if (data != null) {
                // write length first
                final int length = data.length;
                // Output below 128 bytes is not written. The buffer is still cleared afterwards.
                if (length >= 128) {// min count for valid data.
                    final FileOutputStream out = new FileOutputStream(file,
                            true);
                    // Reserves four bytes for length info, using Little Endian
                    out.write(length & 255);
                    out.write((length >> 8) & 255);
                    out.write(0);
                    out.write(0);
                    // the real data.
                    out.write(data, 0, length);
                    out.close();
                }
            }
        } catch (Exception e) {
        }
        // The buffer is also cleared when encryption fails or an exception occurs, so that data is
        // lost.
        bufferLength = 0;
    }

    /**
     * Calls the handwriting engine to get encoded coordinates data of the
     * character just inputed, then append them to buffer.
     * 
     * @param code
     * The unicode of current chosen character.
     * */
    public final void append(int code) {
        if (AppState.core == null || code < 0) {
            return;
        }
        byte[] data = AppState.core.PlHandWritingEncodePoints(code);
        if (data == null) {
            return;
        }
        // insert into buffer
        int length = data.length;
        // All or nothing: a character whose points do not fit is skipped entirely.
        if (bufferLength + length > buffer.length) {
            return;
        }
        System.arraycopy(data, 0, buffer, bufferLength, length);
        bufferLength += length;
    }

    /**
     * Drops what was recorded once the file has been uploaded: the buffer is emptied and the
     * file deleted, so recording starts again from nothing.
     * */
    public final void reset() {
        bufferLength = 0;
        new File(filepath).delete();
    }

    /**
     * Saves the file to media card when exiting the application.
     * @param gotomin Flush regardless of the buffered size if <b>true</b>.
     * */
    public final void save(boolean gotomin) {
    	// Without the flag, a flush happens only once 128 bytes have accumulated.
    	if (gotomin || bufferLength >= 128) {
	        if (bufferLength > 0) {
	        	// write to media card.
	        	flushEncrypted();
	        }
    	}
    }
}
