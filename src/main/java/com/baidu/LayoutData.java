/*
 * Holds one keyboard layout read from a section file: a [CAN] header, [SWI] layout attributes, and
 * numbered [ICO] and [TIP] parts stored by their section index. The header must come before any
 * [ICO] or [TIP] section in the file, because their arrays are sized from its row and column
 * counts. After load, init prepares the rows, and resize scales the header and rows for the
 * screen.
 */
package com.baidu;

import com.baidu.input.pub.AppStrings;

public final class LayoutData extends KeyMapBase {
   // Basic layout properties
   public short offsetX;
   public short offsetY;
   public short sizeX;
   public short sizeY;
   public short height;

   public KeyboardMode align;

   private LayoutPart[] colCells;
   private LayoutPart[] rowCells;
   private HeaderSection header;

   public static final LayoutData load(String skinPrefix) {
      LayoutData layout = new LayoutData();
      // The raw bytes are parsed with clearData true, so the buffer is released once the fields
      // are built.
      byte[] raw = BoardSkin.loadResource(AppStrings.resolvePath(skinPrefix, false), (byte) 10);
      layout.parse(raw, true);
      return layout;
   }

   /**
    * Values are read as plain decimals from token; unknown ids are ignored.
    */
   private final void applyAttr(int paramId, int chunkLen) {
      switch (paramId) {
         case 70:
            offsetX = (short) parseDecimal(chunkLen);
            break;
         case 71:
            offsetY = (short) parseDecimal(chunkLen);
            break;
         case 72:
            sizeX = (short) parseDecimal(chunkLen);
            break;
         case 73:
            sizeY = (short) parseDecimal(chunkLen);
            break;
         case 42:
            height = (short) parseDecimal(chunkLen);
            break;
         case 94:
            align = KeyboardMode.fromByte((byte) parseDecimal(chunkLen));
            break;
      }
   }

   public final void resize(float ratio, float sizeRatio, float heightRatio) {
      // heightRatio goes to the header's first argument, its horizontal scale, and ratio goes to
      // its vertical one.
      header.resize(heightRatio, ratio);
      if (rowCells != null) {
         for (LayoutPart rd : rowCells) {
            if (rd != null) {
               // The cast truncates toward zero: an offset of 15 at ratio 1.5 becomes 22.
               rd.offsets[0] = (int) (rd.offsets[0] * ratio);
               rd.offsets[1] = (int) (rd.offsets[1] * sizeRatio);
               rd.dimensions[0] = (int) (rd.dimensions[0] * ratio);
               rd.dimensions[1] = (int) (rd.dimensions[1] * sizeRatio);
            }
         }
      }
      height = (short) (height * sizeRatio);
   }

   @Override
   protected final void onSection(int cmd) {
      switch (cmd) {
         case 0x49434F: // [ICO] row section
            // Sized count + 1, so section numbers 1..count index directly; getRow and getCell
            // never return slot 0.
            if (rowCells == null) rowCells = new LayoutPart[header.rowCount + 1];
            rowCells[curIndex] = new LayoutPart();
            break;
         case 0x544950: // [TIP] cell section
            if (colCells == null) colCells = new LayoutPart[header.colCount + 1];
            colCells[curIndex] = new LayoutPart();
            break;
         case 0x43414E: // [CAN] header section
            header = new HeaderSection();
            break;
      }
   }

   public final LayoutPart getRow(int index) {
      // Index 0, negative indices and indices past rowCount give null, as does a row whose section
      // was absent.
      return null == rowCells || index <= 0 || index > header.rowCount ? null : rowCells[index];
   }

   public final LayoutPart getCell(int index) {
      return null == colCells || index <= 0 || index > header.colCount ? null
            : colCells[index];
   }

   @Override
   protected final void onValue(int cmd, int id, int valueLen) {
      switch (cmd) {
         case 0x43414E: // [CAN] header section
            header.applyAttr(id, token, valueLen);
            break;
         case 0x535749: // [SWI] layout attributes
            applyAttr(id, valueLen);
            break;
         case 0x49434F: // [ICO] row section
            // Assumes onSection has already created the row for this curIndex.
            rowCells[curIndex].readField(id, token, valueLen);
            break;
         case 0x544950: // [TIP] cell section
            colCells[curIndex].readField(id, token, valueLen);
            break;
      }
   }

   public final void init() {
      if (rowCells != null) {
         for (LayoutPart row : rowCells) {
            if (row != null) row.init();
         }
      }
   }

   public final HeaderSection getHeader() {
      return header;
   }
}
