package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.pub.AppState;

/**
 * Paints what the candidate view shows outside its cells: the skin's nine-patch band behind the
 * candidates, stretched over the whole screen width and kept as a bitmap so the board can draw it
 * again under its shared background, and the strip above the candidates that shows the text being
 * composed (drawn in the view, or in a CandidatePopupView in bubble mode).
 */
public final class CandPainterHolder {
    private Bitmap band;
    private final Rect bandRect = new Rect();

    /** Draws image stretched from top to bottom over the screen width, reusing the cached band. */
    public final void drawNinePatch(Canvas canvas, int top, int bottom, SkinImage image) {
        if (image == null || image.ninePatch == null || bottom <= top) {
            return;
        }
        int width = AppState.screenW;
        int height = bottom - top;
        // Rebuilt only when the screen width or the band height changes, the old bitmap recycled
        // first. A different image of the same size keeps the old band until clearCache is called.
        if (band == null || band.getWidth() != width || band.getHeight() != height) {
            clearCache();
            band = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bandRect.set(0, 0, width, height);
            image.ninePatch.draw(new Canvas(band), bandRect);
        }
        canvas.drawBitmap(band, 0, top, null);
    }

    /** Draws the last band at y, for boards that share one background with the candidates. */
    public final void drawOverlay(Canvas canvas, Paint paint, int y) {
        // Draws nothing before the first drawNinePatch or after clearCache.
        if (band != null && !band.isRecycled()) {
            canvas.drawBitmap(band, 0, y, paint);
        }
    }

    public final void clearCache() {
        if (band != null) {
            band.recycle();
            band = null;
        }
    }

    /**
     * Height of the composing strip; with needText it is 0 while nothing is being composed.
     */
    public final int getOffset(boolean needText) {
        String text = composingText();
        if (needText && (text == null || text.length() == 0)) {
            return 0;
        }
        // Text size plus fontOS above and below: text size 24 with fontOS 4 gives 32.
        return textSize() + (AppState.fontOS << 1);
    }

    /** Draws the composing text at the left of the strip at the top of the canvas. */
    public final void draw(Canvas canvas, Paint paint) {
        String text = composingText();
        if (text == null || text.length() == 0) {
            return;
        }
        EngineState view = AppState.imeService.candView;
        paint.setAntiAlias(true);
        paint.setTextSize(textSize());
        // Black when no candidate skin is loaded.
        paint.setColor(view != null && view.candidates != null ? view.candidates.textColor : 0xff000000);
        // The left margin is twice fontOS; the baseline sits fontOS below the top, minus the
        // ascent, which paint reports as negative.
        canvas.drawText(text, AppState.fontOS << 1, AppState.fontOS - paint.ascent(), paint);
    }

    private static String composingText() {
        if (AppState.imeService == null || AppState.imeService.inputController == null) {
            return null;
        }
        return AppState.imeService.inputController.composingStr;
    }

    private static int textSize() {
        // Two thirds of the scaled candidate size, rounded down: candSize 30 at scale 1.5 gives
        // 45, then 30.
        return (int) (PrefConfig.candSize * AppState.selfScale) * 2 / 3;
    }
}
