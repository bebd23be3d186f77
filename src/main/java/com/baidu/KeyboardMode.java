/*
 * Maps a stored byte to a mode: 1 gives SIMPLE_MODE, every other value NORMAL_MODE.
 */
package com.baidu;

public enum KeyboardMode {
   NORMAL_MODE,
   SIMPLE_MODE;

   public static KeyboardMode fromByte(byte value) {
      KeyboardMode mode;
      switch(value) {
         case 1:
            mode = SIMPLE_MODE;
            break;
         default:
            mode = NORMAL_MODE;
      }

      return mode;
   }
}
