package com.baidu;

import com.baidu.input.pub.AppState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Used to log user's operation behaviors, writes all the records into the
 * buffer firstly, when buffer size reaches 2048, flush all the stored data
 * to a file.
 * */
public final class ActionLogger {

    /**
     * Flag used to determine whether this instance has already called start or
     * not.
     * */
    private boolean started = false;

    /**
     * Use byte array to collect all the data to be written, at most 4K
     * currently.
     * */
    private byte[] buffer;

    /**
     * Current buffer length. Each time when current ime operation is finished,
     * there would be a check to see if the buffer contents length greater than
     * 1/2 the initiated buffer size, for less buffer processing.
     * */
    private int bufferLength = 0;

    /**
     * User operational behavior recoreds file path.
     * */
    private String filepath;

    /**
     * Contructs a new instance of the ActionLogger class passing in
     * filePath string parameter indicating the file to write to.
     * */
    public ActionLogger(String filePath) {
        // initiate a 4K buffer
        buffer = new byte[4096];
        filepath = AppState.sysFilePath + filePath;
    }

    /**
     * Stores the record buffer contents to media card.
     * */
    private final void flushRecords() {
        try {
            byte[] cd = new byte[bufferLength];
            System.arraycopy(buffer, 0, cd, 0, bufferLength);
            byte[] encrypted = AppState.chiperEncrypt.RSAEncrypt(cd);
            if (encrypted != null) {
                // write length first
                final int length = encrypted.length;
                // Output below 128 bytes is not written. The buffer is still cleared afterwards.
                if (length >= 128) {
                    File outputFile = new File(filepath);
                    if (!outputFile.exists()) {
                        // create file at first.
                        outputFile.createNewFile();
                    } else if (outputFile.length() > 15360L) {
                        // delete the existing file and create a new one
                        outputFile.delete();
                        outputFile.createNewFile();
                    }
                    // insert into file
                    final FileOutputStream out = new FileOutputStream(
                            outputFile, true);
                    // Reserves four bytes for length info, using Little Endian
                    out.write(length & 255);
                    out.write((length >> 8) & 255);
                    out.write(0);
                    out.write(0);
                    // the real data.
                    out.write(encrypted, 0, length);
                    out.close();
                }
            }
        } catch (Exception e) {
        }
        // The buffer is cleared even on failure, so unsaved entries are lost.
        bufferLength = 0;
    }

    /**
     * Gets logging state variables.
     * 
     * @return a byte indicating logging state.
     */
    public final static byte getFlagsByte() {
        byte flags = 0; // starts from 0
        if (AppState.configFlags != null) {
            if (AppState.configFlags[21]) {
                // Bits 0 to 6 map the setting slots in the order listed here. For example,
                // settings 21 and 27 on give 0b101 = 5.
                flags = (byte) 1; // actually, flags |= 1;
            }
            if (AppState.configFlags[23]) {
                flags |= 1 << 1;
            }
            if (AppState.configFlags[27]) {
                flags |= 1 << 2;
            }
            if (AppState.configFlags[28]) {
                flags |= 1 << 3;
            }
            if (AppState.configFlags[46]) {
                flags |= 1 << 4;
            }
            if (AppState.configFlags[40]) {
                flags |= 1 << 5;
            }
            if (AppState.configFlags[43]) {
                flags |= 1 << 6;
            }
        }
        return flags;
    }

    /**
     * Adds a three way key-value pair to buffer.
     * 
     * @param index
     * Key index.
     * @param type
     * Value type.
     * @param value
     * Value.
     * */
    public final void addTriple(byte index, byte type, byte value) {
        // Every entry starts with its type and then its index. A triple has no length byte, unlike
        // the other entry kinds.
        if (index <= 0 || type <= 0 || bufferLength + 3 > buffer.length) {
            return;
        }
        // type, one byte
        buffer[bufferLength++] = type;
        // index
        buffer[bufferLength++] = index;
        // value, one byte max.
        buffer[bufferLength++] = value;
    }

    /**
     * Insert a typed byte array value to buffer.
     * 
     * @param index
     * Key index.
     * @param type
     * Value type.
     * @param value
     * Value bytes.
     * */
    public final void addBytes(byte index, byte type, byte[] value) {
        // The length is one byte, so values longer than 255 bytes have a length that does not
        // match the data.
        if (index <= 0 || value == null || value.length <= 0
                || bufferLength + 2 + value.length + 1 > buffer.length) {
            // return directly for invalid key and value.
            return;
        }
        // type, one byte
        buffer[bufferLength++] = type;
        // index, one byte
        buffer[bufferLength++] = index;
        // length, one byte
        buffer[bufferLength++] = (byte) value.length;
        // string
        System.arraycopy(value, 0, buffer, bufferLength, value.length);
        bufferLength += value.length;
    }

    /**
     * Adds a key-value pair of short values to buffer.
     * 
     * @param index
     * Key index.
     * @param type
     * Value type.
     * @param value
     * Array of short value.
     * */
    public final void addShorts(byte index, byte type, short[] value) {
        if (index <= 0 || type <= 0 || value == null || value.length <= 0) {
            // return directly for invalid key and value.
            return;
        }
        // The length byte counts bytes, two per short. Each short is written low byte first.
        int len = (value.length << 1);
        if (bufferLength + 3 + len > buffer.length) {
            return;// no enough buffer
        }
        // type, one byte
        buffer[bufferLength++] = type;
        // index
        buffer[bufferLength++] = index;
        // value length, one byte
        buffer[bufferLength++] = (byte) len;
        // Numbers
        for (int i = 0; i < value.length; i++) {
            buffer[bufferLength++] = (byte) (value[i]);
            buffer[bufferLength++] = (byte) (value[i] >> 8);
        }
    }

    /**
     * Add time intervals to the buffer.
     * 
     * @param index
     * Key index.
     * @param elapse
     * Time intervals.
     * */
    public final void addTime(byte index, long elapse) {
        // Type 10 marks time entries. The elapsed milliseconds are stored as whole seconds,
        // little-endian.
        if (index <= 0 || bufferLength + 3 + 4 > buffer.length) {
            // return directly for no key or no enough space.
            return;
        }
        // type, one byte
        buffer[bufferLength++] = 10;
        // index
        buffer[bufferLength++] = index;
        // value size, 4 bytes
        buffer[bufferLength++] = (byte) 4;
        // actual time value, in seconds, 4 bytes
        int value = (int) (elapse / 1000);
        // For example, 90500 ms gives 90 = 0x5A, written as 5A 00 00 00.
        buffer[bufferLength++] = (byte) (value);
        buffer[bufferLength++] = (byte) (value >> 8);
        buffer[bufferLength++] = (byte) (value >> 16);
        buffer[bufferLength++] = (byte) (value >> 24);
    }

    /**
     * Add key-value(in byte array) pairs to this buffer.
     * 
     * @param index
     * Key index.
     * @param value
     * Value in bytes.
     * */
    public final void addBlob(byte index, byte[] value) {
        if (index <= 0
                || value == null
                || value.length <= 0
                || bufferLength + 2 + value.length + 1 > buffer.length) {
            // return directly for invalid key and value.
            return;
        }
        // Type 5 marks blob entries. Their layout matches addBytes.
        byte type = 5;
        // type, one byte
        buffer[bufferLength++] = type;
        // index
        buffer[bufferLength++] = index;
        // length, one byte
        buffer[bufferLength++] = (byte) value.length;
        // string
        System.arraycopy(value, 0, buffer, bufferLength, value.length);
        bufferLength += value.length;
    }

    /**
     * Returns user operations recorded in bytes.
     * 
     * @return operations in byte array
     */
    public byte[] readFile() {
        byte[] value = null;
        // Flushes the buffer first, so the returned bytes include everything logged so far.
        save(true);// flush already,
        File opfd = new File(filepath);
        if (opfd.exists()) {
            try {
                FileInputStream in = new FileInputStream(opfd);
                // get lens first
                int length = in.available();
                if (length > 0) {
                    value = new byte[length];
                    in.read(value);
                }
                in.close();
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Save operations record log to file if bufferLength is greater than the
     * half of the initiated buffer size
     * 
     * @param gotomin
     * Flush if <b>true</b>.
     * */
    public final void save(boolean gotomin) {
        // The flush threshold is 2048, half the buffer. Forced flushes also run on an empty
        // buffer.
        if (gotomin || bufferLength >= 2048) {
            flushRecords();
            started = false;
        }
    }

    /**
     * Informs this instance start to log, that is, if there are still any
     * operations that had been not saved yet, this method trys to save them
     * first. If so, call flush method directly, otherwise nothing will be done.
     * */
    public final void start() {
        if (started) {
            // On later starts, a buffer that has reached the threshold is flushed first.
            if (bufferLength >= 2048) {
                flushRecords();
            }
        } else {// first time to log
            started = true;
        }
    }
}
