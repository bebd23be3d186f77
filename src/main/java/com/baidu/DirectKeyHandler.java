/*
 * Turns the release of a mapped key into a key result for the input controller, as either a direct
 * value or a pending value that is still composing. handleKey is called from KeyHandler.onKeyUp
 * after the base class has set currentKey and keyIndex. It reads the entry's value for the current
 * mode and may swap it for the digit held in value slot 0. It then writes keyState, pending,
 * state, preedit and keyCode into the shared keyResult, and returning true makes the caller clear
 * currentKey and publish the update.
 */
package com.baidu;

import android.view.KeyEvent;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;

public final class DirectKeyHandler extends KeyHandler {

   public DirectKeyHandler(ImeService_EPD imeService) {
      super(imeService);
   }

   @Override
   protected final boolean handleKey(int keyCode, KeyEvent event) {
      boolean isLoop = false;
      int defaultState = 0;
      int key;
      // Mode 34 reads value slot 7 and every other mode reads slot 2; the packed value keeps a
      // type in bits 16-23 and a code in the low 16 bits.
      if (modeState.currentMode == 34) {
         key = currentKey.getValue((byte)7);
      } else {
         key = currentKey.getValue((byte)2);
      }

      // For example, a value of 0xF0001 splits into keyType 0xF0000 and code 1, which reaches case
      // 1 of the switch below; a plain character has keyType 0.
      int keyType = key & 0xFF0000;
      int code = key & 0xFFFF;

      // function keys
      if (keyType > 0) {
         // In mode group 48 a function key is replaced by its slot 0 digit, but '0' qualifies only
         // while zeroDigitMode is off, so otherwise the function value stays.
         if (modeState.modeGroup == 48) {
            code = currentKey.getValue((byte)0);
            if (code >= '1' && code <= '9') {
               key = code;
            } else if (code == '0' && !AppState.zeroDigitMode) {
               key = code;
            }
         } else if (EngineState.inputMode != 2) {
            isLoop = false;
         } else {
            // Outside group 48 and with inputMode 2, only a digit 1-9 from slot 0 replaces the
            // function value.
            code = currentKey.getValue((byte)0);
            if (code >= '1' && code <= '9') {
               key = code;
            }
         }

         // text characters
      } else if (code > 0) {
         // A text key either takes its slot 0 value in group 48, or becomes pending when both
         // element 17 of the built char set and alignValue are positive.
         if (EngineState.inputMode != 2) {
            if (modeState.modeGroup == 48) {
               key = currentKey.getValue((byte)0);
            } else {
               isLoop = (currentKey.buildCharSet(true)[17] > 0) & (currentKey.alignValue > 0);
            }
         } else {
            // With inputMode 2, a text key is replaced by its slot 0 value only when that value is
            // a digit from 1 to 9.
            code = currentKey.getValue((byte)0);
            if (code >= '1' && code <= '9') {
               key = code;
            }
         }
      }

      // Shuangpin always gets the precomposing codes
      if (PrefConfig.shuangpin && modeState.currentMode == 33) {
         // Built before the branch below so the preedit is attached whether the key ends up
         // pending or direct.
         keyResult.preedit = candidateManager.buildCodes(true, currentKey, 0);
      }

      if (isLoop) {
         // A pending key carries alignValue instead of the looked-up value; state is 1 when
         // configFlags 1 or 2 is set, and 0 otherwise.
         keyResult.state = (AppState.configFlags[1] || AppState.configFlags[2]) ? (byte)1 : (byte)defaultState;
         keyResult.pending = true;
         keyResult.keyState = currentKey.alignValue;
      } else {
         // The switch uses code as last assigned: the low 16 bits, unless a slot 0 read above
         // replaced it.
         if (keyType == 0xF0000) {
            switch (code) {
               case 1:
                  if (AppState.configFlags[4]) {
                     switch (modeState.currentMode) {
                        case 33:
                           // With shuangpin and fnKeyEnabled in mode 33, the key returns early as
                           // pending and skips the keyState write at the end.
                           if (PrefConfig.shuangpin && AppState.fnKeyEnabled) {
                              keyResult.pending = true;
                              keyResult.keyState = currentKey.alignValue;
                              keyResult.keyCode = keyIndex;
                              return true;
                           }
                           key = '\'';
                           break;

                        case 35:
                           if (AppState.starMode) {
                              key = '*';
                           } else {
                              key = 'z';
                           }
                           break;

                        default:
                           key = '\'';
                           break;
                     }
                  }
                  break;

               case 10:
               case 11:
               case 15:
               case 16:
                  // Codes 10, 11, 15 and 16 share one mapping, chosen by mode group, then by
                  // toggle state, current mode and config flags.
                  switch (modeState.modeGroup) {
                     case 16:
                        if (modeState.toggleState == 0) {
                           key = 983046;
                        } else if (modeState.currentMode == 17) {
                           key = 983050;
                        } else if (AppState.configFlags[2]) {
                           if (AppState.configFlags[4]) {
                              key = 983051;
                           } else {
                              key = 983046;
                           }
                        } else {
                           key = 983051;
                        }
                        break;

                     case 32:
                        if (AppState.configFlags[4]) {
                           key = 983066;
                           // Also switches the core config, passing the inverse of configFlags 5
                           // along with the hard-key default.
                           AppState.updateCoreConfig(AppState.configFlags[5] ? false : true, modeState.isHardkeyDefault());
                           break;
                        }
                        key = 983056;
                        break;
                     default:
                        key = 983055;
                        break;
                  }
                  break;

               default:
                  break;
            }
         }

         // Direct path: keyState receives the key, remapped or not, and pending is cleared.
         keyResult.keyState = key;
         keyResult.pending = false;
      }

      // Set on both paths so the result names the map entry index that produced it.
      keyResult.keyCode = keyIndex;

      return true;
   }

}
