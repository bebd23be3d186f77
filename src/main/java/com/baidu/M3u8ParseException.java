package com.baidu;

/**
 * Thrown when a stream is no m3u8 playlist or one of its entries is malformed.
 */
public class M3u8ParseException extends Exception {

    public M3u8ParseException(String message) {
        // parse passes the cause's toString as the message; the cause itself is not attached.
        super(message);
    }
}
