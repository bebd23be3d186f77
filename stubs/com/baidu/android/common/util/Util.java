// Stand-in (replacement) for com.baidu.android.common.util.Util, the maker's helper library, which
// is not available. Written from this project's callers; not the maker's code.
package com.baidu.android.common.util;

import java.security.MessageDigest;

public final class Util {
    private Util() {
    }

    /** MD5 of data as 32 hex digits, upper case when upperCase is set; null if MD5 is missing. */
    public static String toMd5(byte[] data, boolean upperCase) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            String hex = sb.toString();
            return upperCase ? hex.toUpperCase() : hex;
        } catch (Exception e) {
            return null;
        }
    }
}
