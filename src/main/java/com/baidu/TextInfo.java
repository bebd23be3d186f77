/*
 * Holds a text item's label, caption, coordinates, height, weight and anchor point. A new instance
 * copies the current skin's extraLayout and shares its coords array, then parseField overrides
 * fields from tagged data and ignores unknown codes.
 */
package com.baidu;

public final class TextInfo extends TextParser {
   public String label;
   public String caption;
   public int[] coords;
   public short height;
   public short weight;
   public short anchorX;
   public short anchorY;

   public TextInfo() {
      this.height = this.weight = 0;
      this.anchorX = this.anchorY = 0;
      this.coords = null;
      if(BoardSkin.currentSkin != null) {
         TextInfo source = BoardSkin.currentSkin.extraLayout;
         if(source != null) {
            this.coords = source.coords;
            this.caption = source.caption;
            this.label = source.label;
            this.height = source.height;
            this.weight = source.weight;
            this.anchorX = source.anchorX;
            this.anchorY = source.anchorY;
         }
      }

   }

   public final void parseField(int field, byte[] data, int length) {
      switch(field) {
      case 7:
         this.weight = (short)this.parseUnsigned(data, length);
         break;
      case 39:
         // Decoded with the platform default charset.
         this.label = new String(data, 0, length);
         break;
      case 52:
         this.height = (short)this.parseUnsigned(data, length);
         break;
      case 62:
         this.caption = new String(data, 0, length);
         break;
      case 69:
         this.coords = this.parseIntList(data, length, 2);
         break;
      case 79:
         this.anchorX = (short)this.parseUnsigned(data, length);
         break;
      case 80:
         this.anchorY = (short)this.parseUnsigned(data, length);
         break;
      default:
         break;
      }

   }
}
