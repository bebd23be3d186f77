/*
 * Holds a keyboard background skin: colors, insets, edge and shadow values, stretch and tile
 * settings, and the decoded bitmaps. The section and value callbacks store parsed values and set
 * bits in a private flags mask. load resets everything, then parses or decodes and checks each
 * feature flag against the file it needs, clearing the flag or switching to a fallback mode when
 * that file is missing. At the end, values pass through night-mode conversion when
 * PrefConfig.feature32Enabled is set.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.util.GraphicsLibrary;

import java.io.FileInputStream;

public final class KeyboardSkin extends KeyMapBase {
   public int leftInset;
   public int topInset;
   public int rightInset;
   public int bottomInset;
   public int gapSize;
   public int fgColor;
   public int bgColor;
   public int pressColor;
   public int highlightColor;
   public int contrastColor;
   public int edgeLeft;
   public int edgeTop;
   public int edgeRight;
   public int shadowLeft;
   public int shadowTop;
   public int shadowRight;
   public int shadowBottom;
   public int gapRangeLeft;
   public int gapRangeTop;
   public int gapRangeRight;
   public int gapRangeBottom;
   public int sliceCount;
   public Rect stretchRect;
   private Rect innerRect;
   public Bitmap maskBitmap;
   public byte maskMode;
   public Bitmap backgroundBitmap;
   public Bitmap stretchBitmap;
   public int stretchMode;
   public byte tileMode;
   public byte[] tileBytes;
   public byte orientation;
   public int[] tileIndices;
   public int[] frameIndices;
   public int frameCount;
   /**
    * Feature bitmask written by setFlag and read by hasFlag and hasAllFlags; only clean resets it.
    */
   private int flags;

   public KeyboardSkin() {
      this.flags = 0;
   }

   /**
    * Returns null on any failure, including a missing or undecodable file, so callers test the
    * result.
    */
   private final Bitmap decodeFile(String path) {
      Bitmap bitmap = null;

      try {
         bitmap = BitmapFactory.decodeStream(new FileInputStream(path));
      } catch (Exception e) {
         ;
      }

      return bitmap;
   }

   /**
    * True when any bit of flag is set; hasAllFlags needs every bit. With flags 0x20, hasFlag(0x30)
    * is true and hasAllFlags(0x30) is false.
    */
   public final boolean hasFlag(int flag) {
      return (this.flags & flag) != 0;
   }

   public final boolean hasAllFlags(int flag) {
      return (this.flags & flag) == flag;
   }

   /**
    * Entering a listed section sets its feature bit; sections not listed here get their bits from
    * onValue instead.
    */
   @Override
   protected final void onSection(int section) {
      switch(section) {
         case 4342098:
            this.setFlag(2, true);
            // Allocated on entry so the array exists even when no index list follows.
            this.tileIndices = new int[4];
            break;
         case 4407630:
            this.setFlag(1, true);
            break;
         case 4801359:
            this.setFlag(8, true);
            this.frameIndices = new int[2];
            break;
         case 4804176:
            this.setFlag(256, true);
            break;
         case 4999502:
            this.setFlag(64, true);
            break;
         case 4999507:
            this.setFlag(131072, true);
            break;
         case 5259598:
            this.setFlag(32, true);
            break;
      }

   }

   /**
    * Resets parsed values, bitmaps and flags before a reload; orientation and contrastColor keep
    * their values.
    */
   public final void clean() {
      this.gapRangeLeft = this.gapRangeTop = this.gapRangeRight = this.gapRangeBottom = 0;
      this.edgeLeft = this.edgeTop = this.edgeRight = 0;
      this.frameCount = 0;
      this.innerRect = null;
      this.tileMode = 0;
      this.sliceCount = 0;
      this.leftInset = this.topInset = this.rightInset = this.bottomInset = 0;
      this.shadowLeft = this.shadowTop = this.shadowRight = this.shadowBottom = 0;
      this.stretchMode = 0;
      this.stretchRect = null;
      this.tileIndices = null;
      this.gapSize = 0;
      this.frameIndices = null;
      this.maskBitmap = null;
      this.backgroundBitmap = null;
      this.tileBytes = null;
      this.stretchBitmap = null;
      this.flags = this.bgColor = this.fgColor = this.pressColor = this.highlightColor = 0;
      this.maskMode = 0;
   }

   /**
    * The section code picks the group and the key code picks the field; unknown pairs are ignored.
    * Each field is read as hex, decimal or an int list.
    */
   @Override
   protected final void onValue(int section, int key, int value) {
      switch(section) {
      case 4342098:
         switch(key) {
         case 25:
            // Read as x, y, width, height: values 10, 20, 30, 40 become the Rect (10, 20, 40, 60).
            int[] stretchValues = this.parseIntList(value, 4);
            this.stretchRect = new Rect();
            this.stretchRect.left = stretchValues[0];
            this.stretchRect.top = stretchValues[1];
            this.stretchRect.right = stretchValues[0] + stretchValues[2];
            this.stretchRect.bottom = stretchValues[1] + stretchValues[3];
            break;
         case 27:
            // Setting a stretch mode is what marks a stretch bitmap as wanted.
            this.stretchMode = (byte)this.parseDecimal(value);
            this.setFlag(4, true);
            break;
         case 42:
            this.tileIndices = this.parseIntList(value, 4);
            break;
         case 91:
            this.gapSize = this.parseHex(value);
            break;
         default:
            break;
         }
         break;
      case 4407630:
         switch(key) {
         case 48:
            this.bgColor = this.parseHex(value);
            break;
         case 49:
            this.fgColor = this.parseHex(value);
            break;
         case 50:
            this.pressColor = this.parseHex(value);
            break;
         case 63:
            this.highlightColor = this.parseHex(value);
            break;
         default:
            break;
         }
         break;
      case 4801359:
         switch(key) {
         case 11:
            this.frameIndices = this.parseIntList(value, 2);
            break;
         case 61:
            this.maskMode = (byte)this.parseDecimal(value);
            break;
         default:
            break;
         }
         break;
      case 4804176:
         switch(key) {
         case 47:
            this.edgeLeft = this.parseHex(value);
            break;
         case 49:
            this.edgeTop = this.parseHex(value);
            break;
         case 60:
            this.edgeRight = this.parseHex(value);
            break;
         default:
            break;
         }
         break;
      case 4932953:
         switch(key) {
         case 47:
            this.leftInset = this.parseHex(value);
            // Left and top share one bit and right and bottom another, so each pair is detected as
            // a unit.
            this.setFlag(1048576, true);
            break;
         case 48:
            this.topInset = this.parseHex(value);
            this.setFlag(1048576, true);
            break;
         case 49:
            this.rightInset = this.parseHex(value);
            this.setFlag(2097152, true);
            break;
         case 50:
            this.bottomInset = this.parseHex(value);
            this.setFlag(2097152, true);
            break;
         default:
            break;
         }
         break;
      case 4999502:
         if(key == 49) {
            this.frameCount = this.parseHex(value);
         }
         break;
      case 4999507:
         switch(key) {
         case 48:
            this.gapRangeLeft = this.parseHex(value);
            break;
         case 49:
            this.gapRangeTop = this.parseHex(value);
            break;
         case 50:
            this.gapRangeRight = this.parseHex(value);
            break;
         case 60:
            this.gapRangeBottom = this.parseHex(value);
            // Only the bottom value sets this bit.
            this.setFlag(65536, true);
            break;
         default:
            break;
         }
         break;
      case 5066578:
         switch(key) {
         case 47:
            this.shadowLeft = this.parseHex(value);
            this.setFlag(16777216, true);
            break;
         case 48:
            this.shadowTop = this.parseHex(value);
            this.setFlag(16777216, true);
            break;
         case 49:
            this.shadowRight = this.parseHex(value);
            this.setFlag(33554432, true);
            break;
         case 50:
            this.shadowBottom = this.parseHex(value);
            this.setFlag(33554432, true);
            break;
         default:
            break;
         }
         break;
      case 5259598:
         switch(key) {
         case 25:
            int[] innerValues = this.parseIntList(value, 4);
            this.innerRect = new Rect();
            this.innerRect.left = innerValues[0];
            this.innerRect.top = innerValues[1];
            this.innerRect.right = innerValues[0] + innerValues[2];
            this.innerRect.bottom = innerValues[1] + innerValues[3];
            break;
         case 27:
            // A tile mode marks a background bitmap as wanted; load reads this bit inside the flag
            // 32 check.
            this.setFlag(16, true);
            this.tileMode = (byte)this.parseDecimal(value);
            break;
         case 47:
            this.sliceCount = this.parseHex(value);
            break;
         default:
            break;
         }
         break;
      case 5461833:
         this.orientation = (byte)this.parseDecimal(value);
         break;
      default:
         break;
      }

   }

   /**
    * Mode 0 only resets the skin. Mode 1 decodes a single background file and picks tile mode 3 or
    * 4 from its size. Any other mode parses the skin data file, then resolves the background,
    * stretch and mask images in that order.
    */
   public final void load(int mode) {
      this.clean();
      if(mode != 0) {
         String basePath = AppState.sysFilePath;
         if(mode == 1) {
            this.backgroundBitmap = this.decodeFile(basePath + AppStrings.fileNames[29]);
            if(this.backgroundBitmap == null) {
               this.setFlag(32, false);
            } else {
               this.setFlag(32, true);
               if(DeviceInfo.needTile(this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight())) {
                  this.tileMode = 3;
               } else {
                  this.tileMode = 4;
               }
            }
         } else {
            String skinPath = basePath + AppStrings.fileNames[31];
            this.data = SysFileManager.open(skinPath + AppStrings.fileNames[33], false);
            this.parse(this.data, true);
            // Tile mode 9 needs innerRect from the same data, because its edges drive the
            // nine-patch built for the decoded bitmap.
            if(this.hasFlag(32)) {
               if(this.hasFlag(16)) {
                  this.backgroundBitmap = this.decodeFile(skinPath + AppStrings.fileNames[16]);
                  if(this.backgroundBitmap == null) {
                     this.setFlag(16, false);
                  } else if(this.tileMode == 9) {
                     NinePatchLoader.buildPatch(this.innerRect.left, this.innerRect.right, this.innerRect.top, this.innerRect.bottom, this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight());
                     this.tileBytes = NinePatchLoader.patchBytes;
                  }
               }

               // Without a usable background bitmap, a nonzero sliceCount selects tile mode 10;
               // otherwise the background feature is dropped.
               if(!this.hasFlag(16)) {
                  if(this.sliceCount == 0) {
                     this.setFlag(32, false);
                  } else {
                     this.tileMode = 10;
                  }
               }
            }

            if(this.hasFlag(2)) {
               if(this.hasFlag(4)) {
                  this.stretchBitmap = this.decodeFile(skinPath + AppStrings.fileNames[17]);
                  if(this.stretchBitmap == null) {
                     this.setFlag(4, false);
                  } else if(this.stretchRect == null) {
                     if(this.stretchMode == 3) {
                        this.stretchRect = new Rect(0, 0, this.stretchBitmap.getWidth(), this.stretchBitmap.getHeight());
                     } else {
                        this.stretchMode = 1;
                     }
                  }
               }

               // Without a stretch bitmap, a nonzero gapSize selects stretch mode 10; otherwise
               // the stretch feature is dropped.
               if(!this.hasFlag(4)) {
                  if(this.gapSize == 0) {
                     this.setFlag(2, false);
                  } else {
                     this.stretchMode = 10;
                  }
               }
            }

            if(this.hasFlag(8)) {
               // A mask is loaded only for a positive maskMode; otherwise the mask feature is
               // cleared.
               if(this.maskMode > 0) {
                  this.maskBitmap = this.decodeFile(skinPath + AppStrings.fileNames[18]);
                  if(this.maskBitmap == null) {
                     this.setFlag(8, false);
                  }
               } else {
                  this.setFlag(8, false);
               }
            }
         }

         // Picks opaque black (0xFF000000) or opaque white (-1) from how isDarkClr rates
         // rightInset, before night-mode conversion changes rightInset.
         if(GraphicsLibrary.isDarkClr(this.rightInset) > 127) {
            this.contrastColor = -16777216;
         } else {
            this.contrastColor = -1;
         }

         // An unset highlight reuses the foreground color.
         if(this.highlightColor == 0) {
            this.highlightColor = this.fgColor;
         }

         if(PrefConfig.feature32Enabled) {
            this.applyNightMode();
         }

      }
   }

   /**
    * load calls this after contrastColor is chosen, so that value is converted along with the
    * parsed fields.
    */
   public final void applyNightMode() {
      this.gapRangeBottom = GraphicsLibrary.changeToNightMode(this.gapRangeBottom);
      this.leftInset = GraphicsLibrary.changeToNightMode(this.leftInset);
      this.topInset = GraphicsLibrary.changeToNightMode(this.topInset);
      this.rightInset = GraphicsLibrary.changeToNightMode(this.rightInset);
      this.bottomInset = GraphicsLibrary.changeToNightMode(this.bottomInset);
      this.shadowLeft = GraphicsLibrary.changeToNightMode(this.shadowLeft);
      this.shadowTop = GraphicsLibrary.changeToNightMode(this.shadowTop);
      this.shadowRight = GraphicsLibrary.changeToNightMode(this.shadowRight);
      this.shadowBottom = GraphicsLibrary.changeToNightMode(this.shadowBottom);
      this.contrastColor = GraphicsLibrary.changeToNightMode(this.contrastColor);
      this.gapSize = GraphicsLibrary.changeToNightMode(this.gapSize);
   }

   /**
    * Clearing ANDs with the complement: clearing 32 from 0x21 leaves 0x01.
    */
   public final void setFlag(int flag, boolean enabled) {
      if(enabled) {
         this.flags |= flag;
      } else {
         this.flags &= flag ^ -1;
      }

   }
}
