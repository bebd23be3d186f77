package com.baidu;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Tints and text placement shared by the browser's drawn buttons.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Paints every pixel in the given colour and keeps the pixel's alpha scaled by the colour's
     * alpha, so an icon is drawn as a one-colour silhouette.
     */
    public static ColorMatrixColorFilter createColorFilter(int color) {
        // Output RGB is the constant colour on the 0-255 scale, and alpha is the source alpha
        // times the colour's alpha: 0x80FF0000 over an opaque pixel gives red at alpha 128.
        float[] m = {
                0, 0, 0, 0, (color >> 16) & 0xff,
                0, 0, 0, 0, (color >> 8) & 0xff,
                0, 0, 0, 0, color & 0xff,
                0, 0, 0, ((color >>> 24) & 0xff) / 255f, 0
        };
        return new ColorMatrixColorFilter(new ColorMatrix(m));
    }

    /**
     * The baseline that centres one line of the paint's text in a box of the given height.
     */
    public static float getBaselineOffset(int height, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height 40 with top -30 and bottom 8 gives (40 - 38) / 2 + 30 = 31.
        return (height - (fm.bottom - fm.top)) / 2f - fm.top;
    }
}
