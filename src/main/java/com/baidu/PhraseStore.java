package com.baidu;

import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.AppState;

/**
 * A class to count phrase occurrences and save them to the file system.
 * */
public final class PhraseStore {

    /**
     * Buffer to store data. Default max byte length is 8KB.
     * 
     * <br>
     * Structure is [(length:type:word:occurence)]<sub>n</sub>
     * */
    private byte[] data;

    /**
     * Number of caracters being processed but not be saved yet.
     * */
    private int pendingCount;

    /**
     * Process only 16 characters.
     * */
    private char[] charBuffer;

    /**
     * Storage file path.
     * */
    private String storePath;

    /**
     * Sets the storage path and loads the store.
     * */
    public PhraseStore() {
        storePath = AppState.sysFilePath + AppStrings.fileNames[37];
        init();
    }

    /**
     * Initialises phrase byte buffer and char buffer, set initial values.
     */
    private void init() {
        data = SysFileManager.open(storePath, false);
        // A file is accepted only when it is exactly 8192 bytes. Otherwise the store starts empty.
        if (data != null && data.length != 8192) {
            data = null;
        }
        if (data == null) {
            data = new byte[8192];
        }
        charBuffer = new char[16];
        pendingCount = 0;
    }

    /**
     * Add the given string into current byte buffer.
     * 
     * @param string
     * The string to be recorded.
     * @param newType Input type
     * */
    public final void addString(String string, byte newType) {
        if (data == null || charBuffer == null) {
            return;
        }
        // The type must be 1 to 14. readStrings indexes an array of 21 by type.
        if (string != null && newType > 0 && newType <= 14) {
            int length = string.length();
            // process strings of at most 16 characters
            if (length > 16) {
                return;
            }
            // convert string to char array
            string.getChars(0, length, charBuffer, 0);
            // save data
            boolean ok;
            char value;
            byte btype, blen;
            // Records are laid out back to back. A zero length byte marks the first free slot,
            // which is why an empty string cannot be stored.
            for (int i = 0; i < 8192 && i >= 0;) {
                if (data[i] == 0) {
                    // append new string record
                    if (i + 4 + (length << 1) > 8192) {
                        // no room left
                        return;
                    }
                    // length, 1 byte
                    data[i++] = (byte) length;
                    // type, 1 byte
                    data[i++] = newType;
                    // |length_1 bytes|character values in length|(2 bytes each)
                    for (int j = 0; j < length; j++) {
                        value = charBuffer[j];
                        data[i++] = (byte) (value >> 8);
                        data[i++] = (byte) value;
                    }
                    // occurence, represents 2 bytes value.
                    data[i++] = 0;
                    // The new occurrence count is 1, stored big-endian.
                    data[i++] = 1;
                    pendingCount += length;
                    // stop here
                    return;
                }
                // analysis previous stored record
                blen = data[i++];
                btype = data[i++];
                // update if only they are same string
                if (blen == length && btype == newType) {
                    // check every character of the two strings are the same or
                    // not
                    ok = true;
                    // bytes of the stored word not yet scanned
                    int rescan = 0;
                    // A record matches only when length, type and every character are equal.
                    if (blen == 1) {
                        value = (char) (((data[i] & 255) << 8) | (data[i + 1] & 255));
                        i += 2;
                        if (value != charBuffer[0]) {
                            ok = false;
                        }
                    } else {
                        // rescan tracks the character bytes left unread. On a mismatch, it skips
                        // the rest of them.
                        rescan = (blen << 1);
                        for (int j = 0; j < blen; j++) {
                            value = (char) (((data[i] & 255) << 8) | (data[i + 1] & 255));
                            i += 2;
                            rescan -= 2;
                            if (value != charBuffer[j]) {
                                ok = false;
                                break;
                            }
                        }
                    }
                    if (ok) {
                        // word equal, update occurence
                        value = (char) (((data[i] & 255) << 8) | (data[i + 1] & 255));
                        // The count stops at 32000.
                        if (value < 32000) {
                            value++;
                        }
                        // to buffer
                        data[i++] = (byte) (value >> 8);
                        data[i++] = (byte) value;
                        // Repeat phrases also count toward the save threshold.
                        pendingCount += length;
                        // to finish
                        return;
                    }
                    // skip the rest of the word and the occurence
                    i += rescan + 2;
                } else {
                    // jump this record
                    i += ((blen << 1) + 2);
                }
            }
        }
    }

    /**
     * Read phrase records from phrase store file to array of StringBuilder.
     * 
     * @return Phrase collection.
     * */
    public final StringBuilder[] readStrings() {
        StringBuilder[] store = new StringBuilder[21];
        byte[] rd = null;
        rd = SysFileManager.open(storePath, false);
        if (rd != null) {// file exists
            char value;
            int occurence;
            // fill the store buffer
            for (int i = 0, j; i < 8192;) {
                // Reads the in-memory buffer and stops at the first empty slot. Each line reads
                // "phrase<TAB>count".
                if (data[i] != 0) {
                    int len = (data[i++]);
                    int newType = (data[i++]);
                    if (store[newType] == null) {
                        store[newType] = new StringBuilder();
                    }
                    // words
                    for (j = 0; j < len; j++) {
                        value = (char) (((data[i] & 255) << 8) | (data[i + 1] & 255));
                        i += 2;
                        store[newType].append(value);
                    }
                    // occurence
                    occurence = (((data[i] & 255) << 8) | (data[i + 1] & 255));
                    i += 2;
                    store[newType].append('\t');
                    store[newType].append(occurence);
                    store[newType].append('\n');
                } else {
                    return store;
                }
            }
        }
        return store;
    }

    /**
     * Reset the phrase flies.
     * */
    public final void reset() {
        SysFileManager.delete(storePath);
        init();
    }

    /**
     * Saves the file to media card.<br>
     * Only when time comes, say, 512B datas to be saved, the bytes store would
     * be written to file.
     * 
     * @param force
     * Store no matter how many new characters are processed, <b>true</b> means
     * yes, otherwise got no.
     * */
    public final void save(boolean force) {
        // Without force, the store is written after 512 characters. When nothing is pending,
        // nothing is written.
        if (force || pendingCount >= 512) {
            if (pendingCount > 0) {
                pendingCount = 0;
                SysFileManager.save(storePath, data);
                // Reloads from the file just written, which brings the buffer back to its saved
                // state.
                init();
            }
        }
    }
}
