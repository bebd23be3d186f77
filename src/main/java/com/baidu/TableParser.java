/*
 * Loads the skin's style table: a [GLO] section gives the slot count and a count, and numbered
 * [STY] sections fill the KeyLabel slots. Image names in slot values are interned into a
 * length-prefixed list written over the front of data during parse, which is why parse keeps data.
 * Afterwards init reads that list back and loads one NinePatchLoader per name. A slot's image
 * index packs the name's list position with a chunk number, which getLayer unpacks.
 */
package com.baidu;

import android.content.SharedPreferences;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

public final class TableParser extends KeyMapBase {
   public short count;
   public KeyLabel[] slots;

   /**
    * Largest valid slot index; slots holds slotCount + 1 entries.
    */
   private int slotCount = 0;
   private NinePatchLoader[] labels;
   private int labelCount;

   // Intern the image name before the comma into the data buffer; returns the name index
   // in the high 16 bits and the trailing number in the low bits
   private final int internString(int strLen) {
      int multiplier = 1;
      int res = 0;
      // Scans back from the end to the last ',', summing the digits after it; 'key_bg,3' gives
      // chunk 3 and a name length of 6.
      for (int i = (strLen - 1); i > 0; i--) {
         byte b = token[i];
         if (b == ',') {
            strLen = i;
            break;
         }
         if (b >= '0' && b <= '9') {
            res += (b & 0xF) * multiplier;
            multiplier *= 10;
         }
      }
      int i = 0;
      int idx = 0;
      // Walks the stored length-prefixed names; a match stops the walk with idx at its position.
      while (i < data.length && idx < labelCount) {
         if (strLen == data[i]) {
            i++;
            int k = 0;
            for (; k < strLen && token[k] == data[i]; k++) {
               i++;
            }
            if (k >= strLen) break;
            i += (strLen - k - 1);
            idx++;
         } else {
            i += data[i];
            idx++;
         }
         i++;
      }
      // When no match is found, the name is appended to the end of the list, so equal names share
      // one index.
      if (idx >= labelCount) {
         data[i] = (byte) strLen;
         i++;
         System.arraycopy(token, 0, data, i, strLen);
         labelCount++;
      }
      // E.g. the second distinct name with chunk 3 gives 0x10003.
      return (idx << 16) | res;
   }

   public final void scale(float factor) {
      int keyCount = slots.length;
      for (int i = 0; i < keyCount; i++) {
         if (slots[i] != null) {
            slots[i].scale(factor);
         }
      }
   }

   @Override
   protected final void onSection(int cmd) {
      switch (cmd) {
         case 0x535459: // [STY] slot section
            // slots must already exist, so the [GLO] slot-count key has to come before any [STY]
            // section; indices above slotCount are skipped.
            if (curIndex <= slotCount) {
               slots[curIndex] = new KeyLabel();
            }
            break;
      }
   }

   public final SkinImage getLayer(int flags) {
      if (0 == flags || 0 >= slotCount) return null;
      // The high 16 bits select the name and the low 16 bits the chunk within it.
      int headId = (flags >> 16);
      if (labels[headId] == null || labels[headId].chunks == null) return null;
      int chunkId = (flags & 0xFFFF);
      if (chunkId > labels[headId].chunkCount) return null;
      return labels[headId].chunks[chunkId];
   }

   public final KeyLabel getSlot(int index) {
      return null == slots || index <= 0 || index >= slots.length ? null
            : slots[index];
   }

   public final void clean() {
      slots = null;
      if (labels != null) {
         for (int i = 0; i < labelCount; i++) {
            if (labels[i] != null) {
               labels[i].clean();
               labels[i] = null;
            }
         }
         labels = null;
      }
      count = 0;
      loaded = false;
   }

   @Override
   protected final void onValue(int cmd, int id, int valueLen) {
      switch (cmd) {
         case 0x474C4F: // [GLO] global section
            switch (id) {
               case 28:
                  // For the default skin the count comes from this key; otherwise init has already
                  // set it from the highest [STY] index.
                  if (AppState.defaultSkin) {
                     slotCount = parseDecimal(valueLen);
                  }
                  slots = new KeyLabel[slotCount + 1];
                  break;
               case 55:
                  count = (short) parseDecimal(valueLen);
                  break;
            }
            break;
         case 0x535459: // [STY] slot section
            if (curIndex > slotCount) return;
            switch (id) {
               case 1:
                  slots[curIndex].normalImageIndex = internString(valueLen);
                  break;
               case 2:
                  slots[curIndex].pressedImageIndex = internString(valueLen);
                  break;
               default:
                  slots[curIndex].parseField(id, token, valueLen);
                  break;
            }
            break;
      }
   }

   public final void init() {
      String cfgName = AppStrings.resolvePath(AppStrings.fileNames[22], !AppState.defaultSkin);
      data = KeyMapBase.loadResource(cfgName, (byte) 0);
      // With no table file, the stored SKT1 preference is removed and nothing is loaded.
      if (data == null) {
         SharedPreferences sp = AppState.getPrefs(sContext);
         SharedPreferences.Editor se = sp.edit();
         se.remove("SKT1");
         se.commit();
      } else {
         labelCount = 0;
         KeyLabel.initPaint(false, null);
         if (!AppState.defaultSkin) {
            slotCount = findSectionValue(data, 0x535459); // [STY]
         }
         parse(data, false);
         if (labelCount > 0) {
            labels = new NinePatchLoader[labelCount];
            int ptr = 0;
            // Reads back the names interned during parse, in the same order as their indices.
            for (byte i = 0; i < labelCount; i++) {
               byte sLen = data[ptr++];
               String name = null;
               try {
                  name = new String(data, ptr, sLen, "UTF-8");
               } catch (Exception e) {
               }
               ptr += sLen;
               if (name != null) {
                  labels[i] = new NinePatchLoader();
                  labels[i].loadFromAssets(name);
               }
            }
            if (PrefConfig.feature32Enabled) NinePatchLoader.pixelBuffer = null;
         }
         if (KeyLabel.hasText) {
            KeyLabel.initPaint(true, sContext);
         }
         // Drops the buffer, which by now also holds the name list.
         data = null;
      }
   }
}
