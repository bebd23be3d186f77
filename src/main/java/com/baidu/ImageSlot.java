/*
 * Holds one image cell with its text, drawable, index and bounds, and works out a centred,
 * scaled-down draw rectangle for a bitmap; reset clears all fields except the bounds.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/**
 * 图片槽
 */
class ImageSlot {
    String text;
    BitmapDrawable drawable;
    int index = -1;
    Rect rect;
    Rect drawRect;

    public ImageSlot() {
    }

    /**
     * Scale is the larger ratio of bitmap to area, with the width reduced by 2*gap, and it never
     * enlarges. E.g. a 200x100 bitmap in a 110x100 rect with gap 5 gives scale 2, so 100x50 is
     * drawn at left+5. rect must be set first. With no bitmap and no drawable, drawRect stays as
     * it was.
     */
    public final void fitBitmap(Bitmap bitmap, int gap) {
        if (bitmap == null && drawable != null) {
            bitmap = drawable.getBitmap();
        }
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float width = (rect.width() - (gap << 1));
            float fullWidth = rect.width();
            float height = (rect.height());
            float scalex = (float)w / (float)width;
            float scaley = (float)h / (float)height;
            float scale = Math.max(scalex,scaley); 
            if (scale <= 1.0f) {
                scale = 1.0f;
            }
            scale = 1 / scale;
            int newWidth = (int)(w * scale);
            int newHeight = (int)(h * scale);
            // 按缩小后的宽度缩放，在整个区域内居中
            int fitx = rect.left + (((int)fullWidth - newWidth) >> 1);
            int fity = rect.top + (((int)(height-newHeight)) >> 1);
            drawRect = new Rect(fitx, fity, fitx + newWidth, fity + newHeight);
        }
    }

    public final void reset() {
        index = -1;
        drawable = null;
        text = null;
        drawRect = null;
    }
}
