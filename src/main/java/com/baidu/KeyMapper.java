/*
 * Keeps two static side-key slots, loaded by refreshKeys from the ModeState passed to setKeyboard,
 * and turns slot selections into mode changes and result codes. detectActiveSlot records which
 * slot, 1 or 2, holds the keyboard's current bit index. handleStateChange and tryActivate compare
 * a requested slot with it, giving 1 when that slot is already active and 118 otherwise.
 * buildSlotOrder lists the choices for one slot and remembers that slot in slotIndex, which
 * setSlotKey then overwrites, so the two must be called in that order. All state is static and
 * shared by every caller.
 */
package com.baidu;

import com.baidu.input.ime.inputtype.InputTypeManager;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.AppState;

public final class KeyMapper {
   /**
    * 1 or 2 when slot 0 or slot 1 holds the current bit index, 0 for neither.
    */
   private static byte activeSlot;

   /**
    * 0-based slot chosen by buildSlotOrder and written by setSlotKey.
    */
   private static byte slotIndex;
   /**
    * State whose result is current; an immediate repeat of handleStateChange with it does nothing.
    */
   private static int lastState;
   private static ModeState keyboard;
   /**
    * 0 for no result, 1 when the slot is already active, 118 when the mode must change.
    */
   public static int resultCode;
   private static byte[] keyCodes;
   /**
    * Bit value 2 enables state 1 and bit value 1 enables state 2 in handleStateChange;
    * detectActiveSlot resets it to 3.
    */
   public static byte modeFlags;

   public static final String getKeyLabel(int index, KeyboardMode mode) {
      byte code = ModeState.toByte(keyCodes[index]);
      return mode == KeyboardMode.SIMPLE_MODE ? AppStrings.simpleLabels[code] : AppStrings.fullLabels[code];
   }

   public static final void setKeyboard(ModeState keyboard) {
      KeyMapper.keyboard = keyboard;
   }

   public static final void handleStateChange(int state) {
      // Example: with activeSlot 1, modeFlags 3 and mode group 32 with nothing pending, state 1
      // gives 1 and state 2 gives 118; a second call with state 1 directly after the first has no
      // effect, so resultCode stays 1.
      if(state != lastState) {
         lastState = 0;
         resultCode = 0;
         short rc = 1;

         switch(state) {
         case 1:
            if((modeFlags & 2) != 0) {
               if(state == activeSlot) {
                  if(keyboard.modeGroup != 48 && !keyboard.hasPending()) {
                     resultCode = rc;
                  } else {
                     resultCode = 118;
                  }
               } else {
                  resultCode = 118;
               }
            }
            break;
         case 2:
            if((modeFlags & 1) != 0) {
               if(state == activeSlot) {
                  if(keyboard.modeGroup != 48 && !keyboard.hasPending()) {
                     resultCode = rc;
                  } else {
                     resultCode = 118;
                  }
               } else {
                  resultCode = 118;
               }
            }
         }

         // A state that yields no result leaves lastState at 0, so the next call with that state
         // is evaluated again.
         if(resultCode != 0) {
            lastState = state;
         }
      }
   }

   public static final boolean isActiveSlot(int i) {
      return activeSlot == i;
   }

   public static final int tryActivate(int i) {
      // i is 1-based; mode group 48 always reapplies keyCodes[i - 1] and reports 118.
      if(keyboard.modeGroup != 48 && i == activeSlot) {
         return 1;
      } else {
         keyboard.applyBitMode(keyCodes[i - 1]);
         return 118;
      }
   }

   public static final byte[] buildSlotOrder(int i) {
      byte[] types = new byte[7];
      int slot = 2;

      // From index 2 on, the array takes, in ascending order, each code 0 to 6 that neither slot
      // holds and that is enabled and allowed; entries after the last one stay 0.
      for(int code = 0; code < 7; ++code) {
         if((byte)code != keyCodes[0] && (byte)code != keyCodes[1] && InputTypeManager.getInstance().isTypeEnabled((byte)code) && (AppState.prefs == null || AppState.prefs.isSlotAllowed((byte)code))) {
            types[slot++] = (byte)code;
         }
      }

      // types[0] is the chosen slot's code and types[1] the other slot's; e.g. i = 2 gives
      // keyCodes[1] and then keyCodes[0].
      slotIndex = (byte)(i - 1);
      types[0] = keyCodes[slotIndex];
      types[1] = keyCodes[1 - slotIndex];
      if(keyboard.isBitSet(keyCodes[slotIndex])) {
         CandidateMenuView.flags = 1;
      } else {
         CandidateMenuView.flags = 16;
      }

      return types;
   }

   public static void updateSlotFlags(int slot) {
      // Marks the slot with bit 16 among preferences 128 to 134 and clears it from the first other
      // mode found, noting that in 133; the same is done on 134 to 140 with 139. Example: slot 3
      // sets bit 16 of 131 and of 137.
      if((AppState.prefs.getData(slot + 128) & 16) == 0) {
         AppState.prefs.setData(slot + 128, AppState.prefs.getData(slot + 128) | 16);

         for(int mode = 0; mode < 7; ++mode) {
            if(mode != slot && (AppState.prefs.getData(mode + 128) & 16) != 0) {
               // & -17 clears only bit 16.
               AppState.prefs.setData(mode + 128, AppState.prefs.getData(mode + 128) & -17);
               AppState.prefs.setData(133, 1);
               break;
            }
         }
      }

      AppState.prefs.setData(156, 32);
      // The slot's mode is derived with bit 0 of its entry passed to ModeState.codeToMode.
      AppState.prefs.setData(158, ModeState.codeToMode(slot, (AppState.prefs.getData(slot + 128) & 1) == 1));
      if((AppState.prefs.getData(slot + 134) & 16) == 0) {
         AppState.prefs.setData(slot + 134, AppState.prefs.getData(slot + 134) | 16);

         for(int mode = 0; mode < 7; ++mode) {
            if(mode != slot && (AppState.prefs.getData(mode + 134) & 16) != 0) {
               AppState.prefs.setData(mode + 134, AppState.prefs.getData(mode + 134) & -17);
               AppState.prefs.setData(139, 1);
               break;
            }
         }
      }

      AppState.prefs.setData(160, 32);
      AppState.prefs.setData(162, ModeState.codeToMode(slot, (AppState.prefs.getData(slot + 134) & 1) == 1));
   }

   public static final byte getKeyType(int i) {
      return mapKeyType(keyCodes[i]);
   }

   public static final void refreshKeys() {
      // Without a keyboard the previous codes are kept.
      if(keyboard != null) {
         keyCodes = keyboard.loadKeyBits();
      }

   }

   public static final byte getActiveKey() {
      // -1 before refreshKeys has loaded codes or while no slot is active.
      return keyCodes != null && activeSlot > 0?keyCodes[activeSlot % 2]:-1;
   }

   public static final byte getInactiveKey() {
      return keyCodes != null && activeSlot > 0?keyCodes[(activeSlot + 1) % 2]:-1;
   }

   public static final byte getDefaultType() {
      return mapKeyType(keyboard.modeToBitIndex(keyboard.defaultMode));
   }

   public static final void detectActiveSlot(byte b) {
      // Only b below 49 re-reads the slots.
      if(b < 49) {
         byte current = keyboard.getCurrentBitIndex();
         if(current == keyCodes[0]) {
            activeSlot = 1;
         } else if(current == keyCodes[1]) {
            activeSlot = 2;
         } else {
            activeSlot = 0;
         }

         modeFlags = 3;
         lastState = 0;
         // Example: with config flag 37 set and slot 0 holding code 2, activeSlot 1 turns
         // modeFlags into 3 & 1 = 1 and activeSlot into 0, so state 1 is ignored and state 2
         // yields 118.
         if(AppState.configFlags[37] && activeSlot > 0 && keyCodes[activeSlot - 1] == 2) {
            modeFlags &= activeSlot;
            activeSlot = 0;
         }
      }

   }

   public static final void setSlotKey(byte key) {
      // Moves the key bit from the old code to the new one; bit 7 records whether slot 0's code is
      // above slot 1's.
      keyboard.setKeyBit(keyCodes[slotIndex], false);
      keyboard.setKeyBit(key, true);
      keyCodes[slotIndex] = key;
      keyboard.setKeyBit((byte)7, keyCodes[0] > keyCodes[1]);
      // (slotIndex + 1 & 1) is the other slot, because + binds tighter than &; with key 1, the
      // default mode is taken from that slot.
      if(key == 1) {
         byte idx = keyCodes[(slotIndex + 1 & 1)];
         byte code = ModeState.codeToMode(idx, keyboard.isBitSet(idx));
         keyboard.defaultMode = code;
      }

   }

   private static final byte mapKeyType(byte keyCode) {
      boolean active = keyboard.isBitSet(keyCode);
      byte result;
      // Each code maps to one type, or to a pair chosen by its bit: code 2 gives 13 when set and
      // 12 when clear; codes outside 0 to 6 share code 1's 6 or 4.
      switch(keyCode) {
      case 0:
         result = (byte)(active?11:10);
         break;
      case 1:
      default:
         result = (byte)(active?6:4);
         break;
      case 2:
         result = (byte)(active?13:12);
         break;
      case 3:
         result = (byte)(active?3:2);
         break;
      case 4:
         result = 1;
         break;
      case 5:
         result = 16;
         break;
      case 6:
         result = 17;
      }

      return result;
   }
}
