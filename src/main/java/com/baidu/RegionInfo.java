/*
 * Holds the placement of a region: origin, bounds, size, stride, alignment, line spacing, priority
 * and mode. A new instance copies the current skin's mainLayout into its own bounds Rect and size
 * array. parseField then overrides fields from tagged data and ignores unknown codes.
 */
package com.baidu;

import android.graphics.Rect;

public final class RegionInfo extends TextParser {
   public int originX;
   public int originY;
   public int stride;
   public short alignment;
   public short lineSpacing;
   public Rect bounds;
   public int priority;
   public int[] size;
   public byte mode;

   public RegionInfo() {
      this.alignment = this.mode = 0;
      this.bounds = new Rect();
      this.size = new int[2];
      if(BoardSkin.currentSkin != null) {
         RegionInfo source = BoardSkin.currentSkin.mainLayout;
         if(source != null) {
            this.originX = source.originX;
            this.originY = source.originY;
            this.stride = source.stride;
            this.alignment = source.alignment;
            this.lineSpacing = source.lineSpacing;
            this.bounds.set(source.bounds);
            this.priority = source.priority;
            this.size[0] = source.size[0];
            this.size[1] = source.size[1];
            this.mode = source.mode;
         }
      }

   }

   public final void parseField(int field, byte[] data, int length) {
      switch(field) {
      case 5:
         // Bounds always start at the origin and take the parsed width and height: values 300, 200
         // give (0, 0, 300, 200).
         int[] dims = this.parseIntList(data, length, 2);
         Rect rect = this.bounds;
         this.bounds.left = 0;
         rect.top = 0;
         this.bounds.right = dims[0];
         this.bounds.bottom = dims[1];
         break;
      case 6:
         this.originX = this.parseUnsigned(data, length);
         break;
      case 7:
         this.originY = this.parseUnsigned(data, length);
         break;
      case 12:
         this.alignment = (short)this.parseUnsigned(data, length);
         break;
      case 41:
         this.stride = this.parseUnsigned(data, length);
         break;
      case 44:
         this.lineSpacing = (short)this.parseUnsigned(data, length);
         break;
      case 57:
         this.mode = (byte)this.parseUnsigned(data, length);
         break;
      case 69:
         // Replaces the array rather than filling it, so the constructor's copy is discarded.
         this.size = this.parseIntList(data, length, 2);
         break;
      case 75:
         this.priority = this.parseUnsigned(data, length);
      }

   }
}
