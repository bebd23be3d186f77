package org.robolectric.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.awt.image.BufferedImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Two things of the platform's bitmaps that Robolectric's legacy graphics lack, as the keyboard's
 * icons need them: the pixels of a bitmap made through a matrix (a turned icon, whose alpha is
 * then extracted), each the source pixel the matrix brings there; and a bitmap drawn wholly
 * outside the canvas's bitmap (a tool icon of a toolbar page scrolled away), which draws nothing.
 * In Robolectric's package, as the canvas reaches the second through a package-private method.
 */
@Implements(Bitmap.class)
public class ShadowTransformedBitmap extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height,
            Matrix matrix, boolean filter) {
        Bitmap out = ShadowLegacyBitmap.createBitmap(src, x, y, width, height, matrix, filter);
        Object shadow = Shadow.extract(out);
        // Pixels are built only when the legacy shadow left none and a matrix was given; otherwise
        // its result is kept.
        if (ReflectionHelpers.getField(shadow, "bufferedImage") == null && matrix != null) {
            BufferedImage image = new BufferedImage(out.getWidth(), out.getHeight(),
                    BufferedImage.TYPE_INT_ARGB);
            // The mapped bounds give the output's top-left; for example, a 90° turn of a 10x20
            // region maps to left -20, top 0.
            RectF bounds = new RectF(0, 0, width, height);
            matrix.mapRect(bounds);
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            float[] p = new float[2];
            for (int j = 0; j < out.getHeight(); j++) {
                for (int i = 0; i < out.getWidth(); i++) {
                    // Each pixel centre (+0.5) is mapped back through the inverse to the source
                    // pixel it came from, with nearest sampling and no filtering.
                    p[0] = bounds.left + i + 0.5f;
                    p[1] = bounds.top + j + 0.5f;
                    inverse.mapPoints(p);
                    int sx = (int) Math.floor(p[0]);
                    int sy = (int) Math.floor(p[1]);
                    // Output pixels with no source pixel stay transparent.
                    if (sx >= 0 && sy >= 0 && sx < width && sy < height) {
                        image.setRGB(i, j, src.getPixel(x + sx, y + sy));
                    }
                }
            }
            ReflectionHelpers.setField(shadow, "bufferedImage", image);
        }
        return out;
    }

    @Override
    void drawBitmap(Bitmap source, int left, int top) {
        // This skips a source that overlaps no pixel of this bitmap, for example when left equals
        // the width or left plus the source's width is 0.
        if (left < getWidth() && top < getHeight() && left + source.getWidth() > 0
                && top + source.getHeight() > 0) {
            super.drawBitmap(source, left, top);
        }
    }
}
