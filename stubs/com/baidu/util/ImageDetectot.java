// Stand-in (replacement) for com.baidu.util.ImageDetectot, the maker's image check library, which
// is not available. Written from this project's callers; not the maker's code.
package com.baidu.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * Reads a picked or photographed image (the picker's result Uri, else the file at path) into src
 * and judges it.
 */
public class ImageDetectot {
    public byte[] src;
    private Intent data;
    private String path;

    public ImageDetectot(Intent data, String path) {
        this.data = data;
        this.path = path;
    }

    /**
     * -2 when no image could be read, -1 when it is not a decodable image, else the sample size
     * to decode it with plus 1: the size halves until the longer side is at most twice the
     * longer screen side (2 = full size, 3 = half size ...).
     */
    public int check(String name, Context context) {
        src = read(context);
        if (src == null || src.length == 0) {
            return -2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(src, 0, src.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return -1;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int limit = 2 * Math.max(dm.widthPixels, dm.heightPixels);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (limit > 0 && side / sample > limit) {
            sample <<= 1;
        }
        return sample + 1;
    }

    public void close() {
        src = null;
        data = null;
    }

    private byte[] read(Context context) {
        try {
            Uri uri = data != null ? data.getData() : null;
            if (uri != null) {
                InputStream in = context.getContentResolver().openInputStream(uri);
                return in == null ? null : FileManager.readAll(in);
            }
            return FileManager.open(path, false);
        } catch (Exception e) {
            return null;
        }
    }
}
