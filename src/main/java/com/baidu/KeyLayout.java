/*
 * Holds the geometry of a grid of keys: key size and offset, margins, row count, spacing, caption
 * lists and a hard-key type. A new instance starts as a copy of the current skin's popupLayout,
 * parseField then overrides fields from tagged data, and scaleBy fits the pixel values to the
 * screen. createFor instead builds a layout from a node's header and the current screen state.
 */
package com.baidu;

import com.baidu.input.pub.AppState;

import java.io.UnsupportedEncodingException;

public final class KeyLayout extends TextParser {
   public short width;
   public short height;
   public short weight;
   /**
    * The constructor copies these fixed-size arrays element by element, but parseField replaces
    * them with new arrays from parseIntList.
    */
   public int[] keySize = new int[2];
   public int[] keyOffset = new int[2];
   public int[] keyMargins = new int[4];
   public int rowCount;
   public int spacing;
   public int extraMargin;
   public String[] captions = null;
   public String[] subCaptions = null;
   public byte hardkeyType;

   public KeyLayout() {
      this.rowCount = this.spacing = this.extraMargin = 0;
      // Start from the current skin's popup layout, if there is one.
      if(BoardSkin.currentSkin != null) {
         KeyLayout source = BoardSkin.currentSkin.popupLayout;
         if(source != null) {
            this.width = source.width;
            this.height = source.height;
            this.weight = source.weight;
            if(source.keySize != null) {
               this.keySize[0] = source.keySize[0];
               this.keySize[1] = source.keySize[1];
            }

            if(source.keyOffset != null) {
               this.keyOffset[0] = source.keyOffset[0];
               this.keyOffset[1] = source.keyOffset[1];
            }

            // Caption arrays are shared with the source layout, not copied.
            this.captions = source.captions;
            this.subCaptions = source.subCaptions;
            this.rowCount = source.rowCount;
            this.spacing = source.spacing;
            this.extraMargin = source.extraMargin;
            if(source.keyMargins != null) {
               this.keyMargins[0] = source.keyMargins[0];
               this.keyMargins[1] = source.keyMargins[1];
               this.keyMargins[2] = source.keyMargins[2];
               this.keyMargins[3] = source.keyMargins[3];
            }

            this.hardkeyType = source.hardkeyType;
         }
      }

   }

   /**
    * Row count is 5 in portrait and 8 in landscape, and each key gets an equal share of the screen
    * width, so a 1080 px portrait screen gives 216 px keys. Key height is the scaled candidate
    * size plus AppState.fontOS, which also fills margins 1 and 3.
    */
   public static final KeyLayout createFor(LayoutNode node) {
      KeyLayout layout = new KeyLayout();
      if(node != null && node.layout != null) {
         HeaderSection header = node.layout.getHeader();
         if(header != null) {
            // Header fields map as they stand: fontId to width, flags to height, styleId to
            // weight.
            layout.width = header.fontId;
            layout.height = header.flags;
            layout.weight = header.styleId;
         }
      }

      layout.keyMargins[1] = AppState.fontOS;
      layout.keyMargins[3] = layout.keyMargins[1];
      float candHeight = PrefConfig.candSize * AppState.selfScale;
      if(AppState.isPortrait) {
         layout.rowCount = 5;
      } else {
         layout.rowCount = 8;
      }

      layout.keySize[0] = AppState.screenW / layout.rowCount;
      layout.keySize[1] = (int)candHeight + AppState.fontOS;
      if(AppState.hardkeyMode == 1) {
         layout.hardkeyType = 2;
      } else {
         layout.hardkeyType = 3;
      }

      return layout;
   }

   public final void parseField(int field, byte[] data, int length) {
      String text;
      switch(field) {
      case 4:
         this.hardkeyType = (byte)this.parseUnsigned(data, length);
         // A parsed type 3 is stored as 2, so type 3 only comes from createFor.
         if(this.hardkeyType == 3) {
            this.hardkeyType = 2;
         }
         break;
      case 6:
         this.width = (short)this.parseUnsigned(data, length);
         break;
      case 7:
         this.weight = (short)this.parseUnsigned(data, length);
         break;
      case 10:
         this.keySize = this.parseIntList(data, length, 2);
         break;
      case 11:
         this.keyOffset = this.parseIntList(data, length, 2);
         break;
      case 13:
         // A failed decode leaves the text empty, and that empty text still goes through
         // splitWords.
         text = "";

         try {
            text = new String(data, 0, length, "utf-8");
         } catch (UnsupportedEncodingException e) {
            ;
         }

         this.captions = this.splitWords(text);
         break;
      case 14:
         this.rowCount = this.parseUnsigned(data, length);
         break;
      case 15:
         this.spacing = this.parseUnsigned(data, length);
         break;
      case 42:
         this.keyMargins = this.parseIntList(data, length, 4);
         break;
      case 46:
         String subText = "";

         try {
            subText = new String(data, 0, length, "utf-8");
         } catch (UnsupportedEncodingException e) {
            ;
         }

         this.subCaptions = this.splitWords(subText);
         break;
      case 52:
         this.height = (short)this.parseUnsigned(data, length);
         break;
      case 56:
         this.extraMargin = this.parseUnsigned(data, length);
      }

   }

   /**
    * Non-positive factors count as 1. keyMargins 0 and 2 and index 0 of keySize and keyOffset
    * scale by scaleX, and the rest by scaleY. offsetX is added after scaling: keyOffset[0] = 10
    * with scaleX 1.5 and offsetX 4 becomes 19. The int casts truncate.
    */
   public final void scaleBy(float scaleX, float scaleY, int offsetX) {
      if(scaleX <= 0.0F) {
         scaleX = 1.0F;
      }

      if(scaleY <= 0.0F) {
         scaleY = 1.0F;
      }

      int[] values = this.keyOffset;
      values[0] = (int)((float)values[0] * scaleX);
      values = this.keyOffset;
      values[0] += offsetX;
      values = this.keyOffset;
      values[1] = (int)((float)values[1] * scaleY);
      values = this.keySize;
      values[0] = (int)((float)values[0] * scaleX);
      values = this.keySize;
      values[1] = (int)((float)values[1] * scaleY);
      values = this.keyMargins;
      values[0] = (int)((float)values[0] * scaleX);
      values = this.keyMargins;
      values[1] = (int)((float)values[1] * scaleY);
      values = this.keyMargins;
      values[2] = (int)((float)values[2] * scaleX);
      values = this.keyMargins;
      values[3] = (int)((float)values[3] * scaleY);
   }
}
