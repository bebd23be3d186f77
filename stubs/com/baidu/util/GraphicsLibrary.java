// Stand-in (replacement) for com.baidu.util.GraphicsLibrary, the maker's native colour library,
// which is not available. Written from this project's callers; not the maker's code.
package com.baidu.util;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class GraphicsLibrary {

    /** Night-mode form of a colour: alpha kept, red, green and blue dimmed to 60%. */
    public static final int changeToNightMode(int color) {
        int r = ((color >> 16) & 0xff) * 3 / 5;
        int g = ((color >> 8) & 0xff) * 3 / 5;
        int b = (color & 0xff) * 3 / 5;
        return (color & 0xff000000) | (r << 16) | (g << 8) | b;
    }

    /**
     * Brightness of a colour from 0 (black) to 255 (white), weighted (2 * red + 5 * green + blue)
     * / 8 as com.baidu.KeyMapLayer weighs its sampled key colour.
     */
    public static final int isDarkClr(int color) {
        return ((((color >> 16) & 0xff) << 1) + ((color >> 8) & 0xff) * 5 + (color & 0xff)) >> 3;
    }

    /** Average ARGB colour of the pixels of bitmap inside rect (clipped); 0 when none are. */
    public static final int getAvgClr(Bitmap bitmap, Rect rect) {
        Rect area = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (!area.intersect(rect)) {
            return 0;
        }
        int w = area.width();
        int h = area.height();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, area.left, area.top, w, h);
        long a = 0, r = 0, g = 0, b = 0;
        for (int p : pixels) {
            a += (p >>> 24);
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        int n = pixels.length;
        return (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
    }
}
