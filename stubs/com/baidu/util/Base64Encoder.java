// Stand-in (replacement) for com.baidu.util.Base64Encoder, the maker's partly native Base64
// library, which is not available. Written from this project's callers; not the maker's code.
// It uses the platform's standard Base64 (no line breaks).
package com.baidu.util;

import android.util.Base64;

public class Base64Encoder {

    /** Base64 of the text's bytes in the given charset; null for null text or an unknown charset. */
    public static final String B64Encode(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.encodeToString(text.getBytes(charset), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reverse of B64Encode; null for null or malformed input. */
    public static final String B64Decode(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), charset);
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64 of data as bytes; null for null. */
    public static final byte[] B64Encode(byte[] data) {
        return data == null ? null : Base64.encode(data, Base64.NO_WRAP);
    }

    /** Reverse of B64Encode(byte[]); null for null or malformed input. */
    public static final byte[] B64Decode(byte[] data) {
        try {
            return data == null ? null : Base64.decode(data, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Version of the encoding variant. This stand-in writes plain standard Base64, not a variant,
     * so it reports 0 and callers do not announce a variant encoding.
     */
    public static final int B64GetVersion() {
        return 0;
    }
}
