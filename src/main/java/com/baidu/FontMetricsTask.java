package com.baidu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.baidu.input.pub.AppState;

/**
 * Measures the horizontal offset of symbol glyphs and fills
 * AppState.offsetTable, then runs further start-up checks.
 */
public final class FontMetricsTask extends BackgroundTask {
    private Context mContext;
    Context appContext;
    
    public FontMetricsTask(Context context) {
        super(null, 0);
        mContext = context;
        appContext = mContext.getApplicationContext();
    }
    
    /**
     * Returns how far the glyph's centre sits left of the bitmap's centre. E.g. width 32, left 10,
     * right 18: (32 - 28) >> 1 = 2. It returns 0 for a blank glyph or one only a single column
     * wide.
     */
    private final short measureGlyphWidth(char character, Canvas canvas,
                                          Bitmap bitmap, Paint paint, int width, int[] pixels) {
        short result = 0;
        
        // Clearing first stops the previous glyph's pixels from counting toward this one.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // With CENTER alignment, x is the middle column; y = width puts the baseline on the bottom
        // row.
        canvas.drawText(String.valueOf(character), width >> 1, width, paint);
        bitmap.getPixels(pixels, 0, width, 0, 0, width, width);
        int left = width, right = 0, x = 0, limit = width * width;
        for (int p = 0; p < limit; p++) {
            // Any non-zero pixel counts, including faint anti-aliased edges.
            if (pixels[p] != 0) {
                x = p % width;
                if (x < left)
                    left = x;
                if (x > right)
                    right = x;
            }
        }
        if (right > left)
            result = (short) (width - right - left >> 1);
        return result;
    }
    
    private final void buildGlyphWidths() {
        // One 32×32 bitmap, canvas and pixel buffer are reused for every glyph.
        int count = AppState.keyCodeTable.length, symbolSize = 32;
        short[] widths = new short[count];
        Bitmap bitmap = Bitmap.createBitmap(symbolSize, symbolSize,
                Bitmap.Config.ARGB_4444);
        int[] pixels = new int[symbolSize * symbolSize];
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(symbolSize);
        AppState.offsetBase =
                measureGlyphWidth('\uff0c', canvas, bitmap, paint, symbolSize, pixels);
        
        for (int i = 0; i < count; i++) {
            widths[i] =
                    measureGlyphWidth((char) AppState.keyCodeTable[i], canvas, bitmap, paint,
                            symbolSize, pixels);
        }
        // The array is assigned once after all glyphs are measured, not filled in place.
        AppState.offsetTable = widths;
    }
    
    @Override
    protected final void execute() {
        buildGlyphWidths();
        if (AppState.fastInputHelper == null)
            AppState.fastInputHelper = new FastInputHelper(appContext);
        
        if (AppState.sdkVersion >= 8) {
            int hintCount = AppState.prefs.getData(1888);
            // Counter 1888 grows only while below 3, and only when the app is installed on
            // external storage.
            if (hintCount < 3) {
                if ((appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                    AppState.prefs.addByte(1888);
                }
            }
        }
        
        if (AppState.userDataDir != null && AppState.wordFrequencyCache != null) {
            int sortType = AppState.wordFrequencyCache.getLastIndex();
            if (EmojiLoader.getInstance() != null) {
                EmojiLoader.getInstance().setType(sortType);
            }
        }
        
        // Starts LinkHandlerThread only with netStat 3, hand mode on and no core file.
        if (AppState.netStat == 3 && AppState.isHandModeOn(appContext) &&
                !AppState.hasCoreFile()) {
            Thread startTaskThread = new Thread(new StartTaskRunnable(this));
            startTaskThread.start();
        }
    }
}
