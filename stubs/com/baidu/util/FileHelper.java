// Stand-in (replacement) for com.baidu.util.FileHelper, the maker's file library, which is not
// available. Written from this project's callers; not the maker's code.
package com.baidu.util;

import java.util.ArrayList;

public class FileHelper extends FileManager {

    /**
     * Ratio between a device scale and the asset bucket at or below it (buckets 0.75, 1, 1.5,
     * 2.25, 3); ratios strictly between 0.9 and 1.25 count as 1. The same buckets as
     * com.baidu.VoicePanel uses for its own assets.
     */
    public static final float checkScale(float rawScale) {
        float bucket = rawScale >= 3.0f ? 3.0f : rawScale >= 2.0f ? 2.25f
                : rawScale >= 1.5f ? 1.5f : rawScale >= 1.0f ? 1.0f : 0.75f;
        float scale = rawScale / bucket;
        if (scale > 0.9f && scale < 1.25f) {
            scale = 1.0f;
        }
        return scale;
    }

    /** Asset folder of the bucket that checkScale picks, e.g. "720/" for scale 2.5. */
    public static final String getResPath(float scale) {
        String resPath = scale >= 3.0f ? "1080" : scale >= 2.0f ? "720"
                : scale >= 1.5f ? "480" : scale >= 1.0f ? "320" : "240";
        return resPath + "/";
    }

    /**
     * Lines of a text file, one entry each, empty lines kept. UTF-16 (with its byte order mark)
     * and UTF-8 (with or without one) are read; null when data is null.
     */
    public static final String[] parseTxt(byte[] data) {
        if (data == null) {
            return null;
        }
        String text;
        try {
            if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
                text = new String(data, 2, data.length - 2, "UTF-16LE");
            } else if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff) {
                text = new String(data, 2, data.length - 2, "UTF-16BE");
            } else if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb
                    && (data[2] & 0xff) == 0xbf) {
                text = new String(data, 3, data.length - 3, "UTF-8");
            } else {
                text = new String(data, "UTF-8");
            }
        } catch (Exception e) {
            return null;
        }
        ArrayList<String> lines = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == '\n') {
                int end = i > start && text.charAt(i - 1) == '\r' ? i - 1 : i;
                lines.add(text.substring(start, end));
                start = i + 1;
            }
        }
        if (start < text.length()) {
            lines.add(text.substring(start));
        }
        return lines.toArray(new String[lines.size()]);
    }
}
