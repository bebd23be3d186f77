/*
 * Converts a key release into a key result, using sticky Alt and Shift states, the key map and the
 * character the KeyEvent itself produces. handleKey first works out altOn and shiftOn from live
 * modifiers or latched states, then looks the key up in the map. Keys with no map value go through
 * the Alt, Shift, Enter, Delete and character handling. A final stage adjusts special values by
 * mode group, writes keyState, state and count into keyResult, and returns whether a result was
 * produced. altState and shiftState persist between calls: taps step them from 0 to 2, and they
 * are 3 when held together with the key.
 */
package com.baidu;

import android.view.KeyEvent;

import com.baidu.input.ime.inputtype.InputTypeManager;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;

public final class ModifierKeyHandler extends KeyHandler {

   public ModifierKeyHandler(ImeService_EPD imeService) {
      super(imeService);
   }

   @Override
   protected final boolean handleKey(int keyCode, KeyEvent key) {
      boolean isLoop;

      // Alt or Sym pressed with the key, or sticky
      boolean altOn;
      // A modifier key never counts as modified itself; a live Alt or Sym press sets altState to
      // 3, so it is not consumed as a one-shot below.
      if (keyCode != KeyEvent.KEYCODE_ALT_LEFT && keyCode != KeyEvent.KEYCODE_ALT_RIGHT && keyCode != KeyEvent.KEYCODE_SYM) {
         if (key.isAltPressed() || key.isSymPressed()) {
            altState = 3;
            altOn = true;
         } else if (altState > 0) {
            altOn = true;
         } else {
            altOn = false;
         }
      } else {
         altOn = false;
      }

      // Shift pressed with the key, or sticky
      boolean shiftOn;
      if (keyCode != KeyEvent.KEYCODE_SHIFT_LEFT && keyCode != KeyEvent.KEYCODE_SHIFT_RIGHT) {
         if (key.isShiftPressed()) {
            shiftState = 3;
            shiftOn = true;
         } else if (shiftState > 0) {
            shiftOn = true;
         } else {
            shiftOn = false;
         }
      } else {
         shiftOn = false;
      }

      if (modeState.currentMode == 49) {
      }

      // check keymap setting
      int k;
      if (keyMap.hasEntries()) {
         // findKeyValue receives the states directly: any nonzero state picks the modified slot,
         // and state 2 falls back to slot 2 for values with type bits.
         k = keyMap.findKeyValue(keyCode, shiftState, altState);
      } else {
         k = 0;
      }
      if (k == 0) {
         // With no map value, keyResult starts from its reset state before the fallbacks below
         // fill it.
         keyResult.reset();
      }

      int byVal;
      if (k != 0) {
         // consume the sticky bits if they are keyed directly
         if (altState == 1) {
            clearAlt();
         }

         if (shiftState == 1) {
            clearShift();
         }

         if (modeState.currentMode == 34) {
            // In mode 34 the slot 7 value is kept for count, and unless configFlags 4 is on, an
            // apostrophe there forces k to an apostrophe.
            byVal = keyMap.lookupKeyCode(k);
            if (!AppState.configFlags[4] && byVal == '\'') {
               k = '\'';
            }
         } else if (key.getUnicodeChar(0) == k) {
            byVal = 0;
            k = 0;
         } else {
            byVal = 0;
         }

         isLoop = true;
      } else {
         byVal = 0;
         isLoop = false;
      }

      int upper;
      // check captured control functions
      if (k == 0) {
         switch (keyCode) {
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_SYM:
               // Alt keys become sticky
               if (altState < 2) {
                  altState++;
                  return false;
               }
               clearAlt();
               return false;

            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT: {
               // In zeroDigitMode shift is not latched: it is cleared and the shift key is
               // forwarded to the controller as a key down.
               if (AppState.zeroDigitMode) {
                  clearShift();
                  inputController.sendKeyDown(keyCode);
                  return false;
               }
               // Taken before the change, so only a tap made while shift was not held can start a
               // candidate or switch the config.
               boolean wasUnlocked = shiftState != 3;
               if (shiftState < 2) {
                  shiftState++;
               } else {
                  clearShift();
               }
               // Update the candidate state of keyboard layer
               switch (modeState.modeGroup) {
                  case 16:
                     if (AppState.configFlags[4]) {
                        if (wasUnlocked) {
                           sendShiftState();
                           inputController.startCandidate(null, (byte)2);
                           inputController.update();
                        }
                        return false;
                     }
                     sendShiftState();
                     return false;

                  case 32:
                     if (AppState.configFlags[4] && wasUnlocked) {
                        clearShift();
                        keyResult.keyState = 983066;
                        AppState.updateCoreConfig(AppState.configFlags[5] ? false : true, modeState.isHardkeyDefault());
                        inputController.update();
                     }
                     return false;

                  default:
                     return false;
               }
            }

            case KeyEvent.KEYCODE_ENTER:
               k = 983079;
               upper = 0;
               isLoop = true;
               break;

            case KeyEvent.KEYCODE_DEL:
               isLoop = true;
               upper = 0;
               break;

            default:
               if (shiftOn) {
                  // The character comes from the event with the active modifier; shift wins over
                  // alt.
                  k = key.getUnicodeChar(KeyEvent.META_SHIFT_ON);
               } else if (altOn) {
                  k = key.getUnicodeChar(KeyEvent.META_ALT_ON);
               } else {
                  k = key.getUnicodeChar();
               }

               upper = 0;
               if (k != 0) {
                  // Space and 61185 become command values; every other character goes through the
                  // case handling below.
                  if (k == ' ') {
                     k = 983078;
                  } else if (k == 61185) {
                     k = 983081;
                  } else {
                     // Uppercase letters are sent lowercased with the upper flag
                     if (k >= 'A' && k <= 'Z') {
                        // For example, 'A' (65) becomes 'a' (97) with upper set to 1.
                        k += 32;
                        upper = 1;
                     } else if ((k < 'a' || k > 'z') && shiftState == 1 && candidateManager.queryLength == 0) {
                        clearShift();
                        sendShiftState();
                     }

                     if (modeState.modeGroup == 16) {
                        // In group 16 with toggle state 0, a one-shot shift is consumed, and the
                        // keyboard is synced whenever the state differs from
                        // AppState.shiftStateMode.
                        if (modeState.toggleState == 0) {
                           if (shiftState == 1) {
                              clearShift();
                           }
                           if (shiftState != AppState.shiftStateMode) {
                              sendShiftState();
                           }
                        } else if (shiftState == 3) {
                           if (candidateManager.currentItem() == null) {
                              sendShiftState();
                           } else if (AppState.shiftStateMode == 1) {
                              shiftState = 2;
                              sendShiftState();
                           }
                        }
                     }
                  }

                  isLoop = true;
               }

               break;
         }

         // consume the sticky bits if they are not keyed directly
         if (altState == 1) {
            clearAlt();
         }

         if (shiftState == 1) {
            clearShift();
         }
      } else {
         upper = 0;
      }

      // check capture results
      if (isLoop) {
         // Two value pairs are rewritten: 983055 and 983056 become the group 16 or the non-16
         // variant, while 983064 and 983065 get a group-specific result.
         if (k != 983065 && k != 983064) {
            if (k == 983055 || k == 983056) {
               if (modeState.modeGroup == 16) {
                  k = 983055;
               } else {
                  k = 983056;
               }
            }
         } else if (modeState.modeGroup == 32) {
            // Both flags hold isTypeEnabled for types 5 and 6; mode 35 picks index 5 when type 5
            // is enabled, then 6 when type 6 is, and 0 otherwise.
            boolean numOff = InputTypeManager.getInstance().isTypeEnabled((byte)5);
            boolean miniOff = InputTypeManager.getInstance().isTypeEnabled((byte)6);

            int index;
            switch (modeState.currentMode) {
               case 33:
                  index = 4;
                  break;

               case 34:
                  index = 3;
                  break;

               case 35:
                  index = numOff ? 5 : miniOff ? 6 : 0;
                  break;

               case 38:
                  index = miniOff ? 6 : 0;
                  break;

               case 39:
                  index = 0;
                  break;

               default:
                  index = 0;
                  break;
            }

            // Example: in mode 38 with type 6 enabled, index 6 is applied before k becomes 983158.
            modeState.applyBitMode(ModeState.toIndex(index));
            k = 983158;
         } else if (modeState.modeGroup == 16) {
            k = 983065;
         } else {
            k = 0;
         }

         // install the selected value
         keyResult.keyState = k;
         // state carries the uppercase flag, and count carries the mode 34 slot 7 value, or 0
         // otherwise.
         keyResult.state = (byte)upper;
         keyResult.count = byVal;

         // Shuangpin always gets the composing codes
         if (PrefConfig.shuangpin && modeState.currentMode == 33) {
            // Built from the final keyState, after all rewriting, so the composing codes match
            // what is sent.
            keyResult.preedit = candidateManager.buildCodes(false, null, keyResult.keyState);
         }

         keyResult.pending = false;
      }

      return isLoop;
   }

   @Override
   protected final boolean onUnhandledKey(KeyEvent key) {
      // Gives an unmapped key a placeholder entry holding its Alt character, so onKeyUp still
      // reaches handleKey; returning false keeps the key from being left to the system.
      if (currentKey == null) {
         currentKey = new ElementData();
         currentKey.colorKey = key.getUnicodeChar(KeyEvent.META_ALT_ON);
      }

      return false;
   }

   /**
    * Resets the latch and, when an input connection exists, clears its shift meta states as well.
    */
   private final void clearShift() {
      shiftState = 0;
      if (inputController.inputConn != null) {
         inputController.inputConn.clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON | KeyEvent.META_SHIFT_RIGHT_ON);
      }
   }

   private final void clearAlt() {
      altState = 0;
      if (inputController.inputConn != null) {
         inputController.inputConn.clearMetaKeyStates(KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON);
      }
   }
}
