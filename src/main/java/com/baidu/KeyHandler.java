/*
 * Base handler for hardware keys. onKeyDown tracks the first press, long-press timing and delete
 * repeats, and onKeyUp sends the release to menu combinations or to the subclass's handleKey. Both
 * methods first pass the key through mapKeyCode. downTime, currentKey, keyIndex and longPressFired
 * carry state from a down event to its matching up event. Results go into the controller's shared
 * keyResult and are published with inputController.update().
 */
package com.baidu;

import android.view.KeyEvent;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;

public abstract class KeyHandler {
   /**
    * Milliseconds a key must stay down, measured across repeated onKeyDown calls, before the long
    * press fires.
    */
   private static final long LONG_PRESS_TIMEOUT = 500L;

   protected InputController inputController;
   protected CandidateManager candidateManager;
   protected ModeState modeState;
   public KeyMapTable keyMap;

   /**
    * Zero means no press is in progress; set on the first down event and cleared by onKeyUp and
    * resetPress.
    */
   protected long downTime;
   protected long lastTime;

   protected boolean longPressFired;
   /**
    * Set by delete repeats while configFlags 4 is on; while it is set, repeats with the flag off
    * send nothing, and the next release only clears it instead of running handleKey.
    */
   private boolean deferredClear;
   protected ElementData currentKey;
   protected short keyIndex;
   protected KeyResult keyResult;
   /**
    * True while menu is held in hard-key mode 2; releasing A, C, V or X then sends a combination
    * value.
    */
   protected boolean menuHeld = false;

   protected byte altState;
   protected byte shiftState;
   /**
    * Marks that a combination was sent, so the menu key's own release is swallowed once.
    */
   protected boolean menuComboUsed = false;

   public KeyHandler(ImeService_EPD imeService) {
      // keyResult is the controller's own keyEvent object, so whatever this class writes there is
      // what update() publishes.
      inputController = imeService.inputController;
      candidateManager = ImeService_EPD.inputCore;
      if (imeService != null) {
         modeState = imeService.imeSettings;
         keyResult = inputController.keyEvent;
      }
      altState = 0;
      shiftState = 0;
      keyMap = new KeyMapTable();
   }

   private final int mapKeyCode(int keyCode) {
      // Applies only when the table's modeFlag is positive: escape maps to 0, which both key
      // callbacks reject, and left ctrl acts as menu.
      if (keyMap.modeFlag > 0) {
         switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
               keyCode = 0;
               break;

            case KeyEvent.KEYCODE_CTRL_LEFT:
               keyCode = KeyEvent.KEYCODE_MENU;
               break;
         }
      }

      return keyCode;
   }

   /**
    * Does nothing until the core exists; it commits the input state, clears the core's key map,
    * then pushes this table's entries or resets it for the current mode.
    */
   public final void refreshKeyMap(boolean requireRebuild) {
      if (AppState.core == null) {
         return;
      }
      modeState.commitInputState(inputController);
      AppState.core.PlCleanKeyMap();
      if (requireRebuild) {
         keyMap.applyKeyMap();
      } else {
         keyMap.onReset(modeState.currentMode);
      }
   }

   /**
    * The default ignores every key; returning false makes onKeyUp drop currentKey without
    * publishing.
    */
   protected boolean handleKey(int keyCode, KeyEvent keyEvent) {
      return false;
   }

   /**
    * Returning true tells onKeyDown and onKeyUp to leave an unmapped key to the system.
    */
   protected boolean onUnhandledKey(KeyEvent keyEvent) {
      return true;
   }

   public final boolean onKeyDown(int keyCode, KeyEvent key) {

      // A long press already fired: swallow the repeats
      if (longPressFired) {
         // longPressFired stays set, so every further repeat lands here until onKeyUp clears it.
         currentKey = null;
         keyIndex = 0;
         downTime = 0;
         return true;
      }

      keyCode = mapKeyCode(keyCode);

      // Command not recognized
      if (keyCode == 0) {
         return false;
         // Digit keys are left to the system in hard-key mode 1
      } else if (AppState.hardkeyMode == 1 && modeState.modeGroup == 16 && modeState.toggleState == 0 && (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)) {
         return false;
         // The first press
      } else if (downTime == 0) {
         longPressFired = false;
         downTime = System.currentTimeMillis();
         // Records the map entry and its index; a null entry means the key is not in the table.
         currentKey = keyMap.findEntry(keyCode);
         keyIndex = keyMap.keyIndex;

         if (currentKey == null) {
            switch (keyCode) {
               case KeyEvent.KEYCODE_ALT_LEFT:
               case KeyEvent.KEYCODE_ALT_RIGHT:
               case KeyEvent.KEYCODE_SHIFT_LEFT:
               case KeyEvent.KEYCODE_SHIFT_RIGHT:
               case KeyEvent.KEYCODE_SYM:
                  onUnhandledKey(key);
                  return false;
               case KeyEvent.KEYCODE_DEL:
                  // Delete without a map entry sends the delete value on key down instead of
                  // waiting for the release.
                  keyResult.keyState = 983076;
                  inputController.update();
                  return true;
               case KeyEvent.KEYCODE_MENU:
                  if (AppState.hardkeyMode == 2) {
                     menuHeld = true;
                  }
                  return false;
               default:
                  if (onUnhandledKey(key)) {
                     return false;
                  }
            }
         } else if (currentKey.colorKey == 0) {
            // Caches the Alt-modified character for applyKeyEntry, only while the entry has none
            // yet.
            currentKey.colorKey = key.getUnicodeChar(KeyEvent.META_ALT_ON);
         }

         return true;
      } else if (menuHeld) {
         return true;
         // Key still held: fire the long press once the timeout has passed
      } else if (currentKey != null) {
         lastTime = System.currentTimeMillis();
         // Example: for a press at 1000 ms, the first repeat after 1500 ms fires the long press,
         // and applyKeyEntry stores the entry's Alt character or its slot 0 value.
         if (downTime + LONG_PRESS_TIMEOUT < lastTime) {
            applyKeyEntry();
            // Unless the result is 983061 or the key is Alt or Shift, the long press is latched so
            // the release is swallowed; otherwise the press is reset.
            if (keyResult.keyState != 983061 && keyCode != KeyEvent.KEYCODE_ALT_LEFT
               && keyCode != KeyEvent.KEYCODE_ALT_RIGHT && keyCode != KeyEvent.KEYCODE_SHIFT_LEFT
               && keyCode != KeyEvent.KEYCODE_SHIFT_RIGHT) {
               longPressFired = true;
            } else {
               currentKey = null;
               longPressFired = false;
               downTime = 0;
            }
            modeState.updateSoftState();
            inputController.update();
         }
         return true;
      } else if (keyCode == KeyEvent.KEYCODE_DEL) {
         if (AppState.configFlags[4]) {
            deferredClear = true;
            keyResult.keyState = 983076;
            inputController.update();
         } else if (!deferredClear) {
            keyResult.keyState = 983076;
            inputController.update();
         }

         return true;
      }

      return false;
   }

   public final boolean onKeyUp(int keyCode, KeyEvent key) {
      boolean retVal = false;

      // Cleared first so the next down event starts a new press, even when this release returns
      // early.
      downTime = 0;

      keyCode = mapKeyCode(keyCode);
      if (keyCode == 0) {
         return false;
      }

      // Handle combination key codes
      int alteredKey = 0;
      if (keyCode == KeyEvent.KEYCODE_MENU) {
         menuHeld = false;

         if (menuComboUsed) {
            menuComboUsed = false;
            return true;
         }
      }

      // Any release while menu is held is consumed, but only A, C, V and X produce a combination
      // value.
      if (menuHeld) {
         switch (keyCode) {
            case KeyEvent.KEYCODE_A:
               alteredKey = 47;
               break;
            case KeyEvent.KEYCODE_C:
               alteredKey = 45;
               break;
            case KeyEvent.KEYCODE_V:
               alteredKey = 46;
               break;
            case KeyEvent.KEYCODE_X:
               alteredKey = 44;
               break;
         }

         if (alteredKey > 0) {
            menuComboUsed = true;
            keyResult.setKeyState(alteredKey);
            inputController.update();
         }

         retVal = true;
      } else if (deferredClear) {
         deferredClear = false;
         retVal = true;
      } else if (longPressFired) {
         currentKey = null;
         longPressFired = false;
         return true;
      }
      // Check the KeyMap
      else if (currentKey != null || !onUnhandledKey(key)) {
         // Digit keys are left to the system in hard-key mode 1
         if (AppState.hardkeyMode != 1 || modeState.modeGroup != 16 || modeState.toggleState != 0 || keyCode < KeyEvent.KEYCODE_0
            || keyCode > KeyEvent.KEYCODE_9) {
            if (handleKey(keyCode, key)) {
               currentKey = null;
               modeState.updateSoftState();
               inputController.update();
               retVal = true;
            } else {
               currentKey = null;
            }
         }
      }

      return retVal;
   }

   /**
    * Lets a caller cancel a latched long press along with its press timing.
    */
   public final void resetPress() {
      longPressFired = false;
      downTime = 0;
   }

   public final byte getShiftState() {
      return shiftState;
   }

   public final void sendShiftState() {
      // Sync the keyboard's candidate state with the shift state
      switch (shiftState) {
         // States 0 and 2 pass through unchanged; states 1 and 3 both become candidate state 1.
         case 0:
            modeState.setCandidateState((byte)0);
            break;
         case 2:
            modeState.setCandidateState((byte)2);
            break;
         default:
            modeState.setCandidateState((byte)1);
            break;
      }
      modeState.commitInputState(inputController);
   }

   /**
    * Prefers the cached Alt character over slot 0; it returns false and leaves keyResult untouched
    * when both are zero.
    */
   protected final boolean applyKeyEntry() {
      int key = currentKey.colorKey;
      if (key == 0) {
         key = currentKey.getValue((byte)0);
      }
      if (key != 0) {
         keyResult.pending = false;
         keyResult.keyState = key;
         return true;
      }

      return false;
   }
}
