package com.baidu.browser.explorer.net;

import java.io.ByteArrayOutputStream;

/**
 * Collects a response body between open and close.
 */
public class ResponseBuffer {
    private ByteArrayOutputStream out;

    /**
     * Starts a new, empty body.
     */
    public synchronized void open() {
        // Reopening drops whatever the previous body held.
        out = new ByteArrayOutputStream();
    }

    /**
     * Appends the first length bytes; ignored while the buffer is closed.
     */
    public synchronized void write(byte[] data, int length) {
        if (out != null) {
            // length must not exceed data.length, or ByteArrayOutputStream throws
            // IndexOutOfBoundsException.
            out.write(data, 0, length);
        }
    }

    /**
     * The bytes written since open, or null while the buffer is closed.
     */
    public synchronized byte[] toByteArray() {
        // ByteArrayOutputStream.toByteArray returns a copy, so later writes leave an array already
        // returned unchanged.
        return out == null ? null : out.toByteArray();
    }

    public synchronized void close() {
        out = null;
    }
}
