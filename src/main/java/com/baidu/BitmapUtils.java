package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads and frees the browser's icon bitmaps.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Null when the resource is missing or is no bitmap.
     */
    public static Bitmap loadBitmap(Context context, int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (Exception e) {
            // An OutOfMemoryError is no Exception and still reaches the caller.
            return null;
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // A null or already recycled bitmap is left alone, so repeating the call does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
