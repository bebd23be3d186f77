/*
 * Turns an RGB colour into a colour from a palette stored as an asset, chosen by palette number.
 * toPaletteColor reloads the asset into paletteData on each call and snaps each channel to one of
 * six levels. It then reads a two-byte entry for that cube cell, unpacks it into opaque ARGB and
 * drops the buffer. A single shared instance keeps the application context from the first
 * getInstance call.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.pub.AppStrings;

import java.io.InputStream;

public class PaletteColorLoader
{
  private static PaletteColorLoader instance = null;
  private byte[] paletteData = null;
  private Context mContext;

  private PaletteColorLoader() {
    this.mContext = null;
  }

  private PaletteColorLoader(Context context) {
    this.mContext = (context != null ? context.getApplicationContext() : null);
  }

  /**
   * Reads the whole asset into paletteData. Any exception, including one on close, returns false.
   */
  private final boolean loadPalette(int paramInt) {
    boolean success;
    InputStream stream = null;
    try {
      String path = AppStrings.resolve(AppStrings.strings[88] + paramInt,(byte)19);
      stream = this.mContext.getAssets().open(path);
      this.paletteData = new byte[stream.available()];
      stream.read(this.paletteData);
      success = true;
    }
    catch (Exception e){
      success = false;
    }finally {
      if(stream != null) {
        try{
          stream.close();
        }catch (Exception e2){
          success = false;
        }
      }
    }

    return success;
  }

  /**
   * Double-checked creation: contexts passed after the first call are ignored.
   */
  public static PaletteColorLoader getInstance(Context paramContext) {
    if (instance == null) {
      synchronized (PaletteColorLoader.class)
      {
        if (instance == null) {
          instance = new PaletteColorLoader(paramContext);
        }
      }
    }
    return instance;
  }

  /**
   * Returns 0 when the palette cannot be loaded.
   */
  public final int toPaletteColor(int paramInt1, int paramInt2) {
    int color = 0;
    int i;
    int j;
    int k;
    if (loadPalette(paramInt2)) {
      // Map each channel onto a 6-level cube index.
      i = (((0xFF & paramInt1 >> 16) + 25 >> 4) / 3) % 6;
      j = (((0xFF & paramInt1 >> 8) + 25 >> 4) / 3) % 6;
      k = (((0xFF & paramInt1) + 25 >> 4) / 3) % 6;

      // Two bytes per entry, so the asset holds 216 entries in red, green, blue order.
      int s = (i * 6 * 6 + j * 6 + k) * 2;

      int a = 255;

      int r = 255 & this.paletteData[s];

      int g = 255 & this.paletteData[(s + 1)];

      // Red comes from the first byte; green and blue come from the high and low nibbles of the
      // second byte, each with its low nibble set to 0xF.
      r = (r << 4 | 0xF);
      g = (g & 0xF0 | 0xF);
      int b = (this.paletteData[(s + 1)] & 0xF) << 4 | 0xF;

      color = a << 24 | r << 16 | g << 8 | b;

      this.paletteData = null;
    }
    return color;
  }
}
