/*
 * Tracks the keyboard's input mode as a byte code whose high nibble is its group (16, 32 or 48),
 * and maps each mode to one of eight per-slot bytes kept in keyBits. setMode and switchMode update
 * the mode, its derived index and some global flags; applyBitMode and setLayoutFromCode go from a
 * slot's stored bits back to a mode and layoutVariant. loadKeyBits reads the slot bytes from
 * AppState.prefs and saveSettings writes them back to the same offsets, so loadKeyBits must run
 * before any method that indexes keyBits.
 */
package com.baidu;

import android.content.Context;
import android.os.Build;

import com.baidu.input.ime.inputtype.InputTypeManager;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.PrefStore;

public final class ModeState {
    private static final byte[] slotMap = {5, 6, 1, 4, 3, 2, 0};
    /**
     * Always currentMode & 240, e.g. 33 gives 32 and 49 gives 48.
     */
    public int modeGroup;
    public byte currentMode;
    public byte toggleState;
    public byte pendingState;
    public byte softState;
    /**
     * Mode held before the last switchMode, taken only from groups other than 48.
     */
    public byte lastMode;
    public byte modeIndex;
    /**
     * Mode that saveSettings stores; rememberMode only sets it to codes 33 through 39.
     */
    public byte defaultMode;
    public byte extraState;
    public boolean active = false;
    public boolean modeLocked;
    /**
     * 1 or 2; 2 follows a set low bit in the slot's byte, per applyBitMode and setLayoutFromCode.
     */
    public byte layoutVariant;
    // Per-slot bits: 0x10 marks a selected slot, 0x01 the alternate layout
    private byte[] keyBits;
    public boolean extraFlag;
    /** 1 while input error correction is switched on (PrefConfig.corrected), as of the last setMode. */
    public byte correctionMode;
    /** Number of input types whose data is installed, as of the last loadKeyBits. */
    public int modeCount;

    public ModeState() {
        setMode((byte) 33);
        defaultMode = 33;
        layoutVariant = 2;
        InputTypeManager.getInstance().initStates();
    }

    public final void setMode(byte code) {
        modeGroup = code & 240;
        currentMode = code;
        correctionMode = PrefConfig.corrected ? (byte) 1 : 0;
        // 37 gives index 1 and 36 index 2; any other code gives 0 in group 48, else 3 or 4 when
        // hardInputMode is 0 or 1, e.g. 17 with hardInputMode 1 gives 4.
        switch (currentMode) {
            case 37:
                modeIndex = 1;
                break;
            case 36:
                modeIndex = 2;
                break;
            default:
                modeIndex = 0;
                if (modeGroup != 48) {
                    if (PrefConfig.hardInputMode == 0) {
                        modeIndex = 3;
                    } else if (PrefConfig.hardInputMode == 1) {
                        modeIndex = 4;
                    }
                }
                break;
        }
        // Group 32 never keeps flags 1 and 2, which getStateCode and commitInputState read.
        if (modeGroup == 32) {
            AppState.configFlags[2] = false;
            AppState.configFlags[1] = false;
        }
        // In netMode 1 a set flag 14 is consumed here and unlocks the mode.
        if (AppState.netMode == 1 && AppState.configFlags[14]) {
            AppState.configFlags[14] = false;
            modeLocked = false;
        }
    }

    public final void switchMode(byte code) {
        // Checked before setMode, so leaving group 48 does not overwrite lastMode with the
        // group-48 mode.
        if (modeGroup != 48) {
            lastMode = currentMode;
        }
        pendingState = 0;
        setMode(code);
    }

    public final void setCandidateState(byte type) {
        // setMode with 17 (group 16) leaves flags 1 and 2 alone, so the switch decides them: type
        // 1 sets only flag 1, type 2 only flag 2, anything else clears both.
        setMode((byte) 17);
        switch (type) {
            case 1:
                AppState.configFlags[2] = false;
                AppState.configFlags[1] = true;
                return;
            case 2:
                AppState.configFlags[2] = true;
                AppState.configFlags[1] = false;
                return;
            default:
                AppState.configFlags[2] = false;
                AppState.configFlags[1] = false;
                return;
        }
    }

    public final boolean canShowCandidates() {
        if (pendingState == 1 || AppState.configFlags[4]) {
            return false;
        }
        return currentMode == 33 || currentMode == 35 || currentMode == 17 || currentMode == 36 || currentMode == 37;
    }

    public final boolean isPlainInput() {
        return pendingState == 0 && !AppState.configFlags[4] && modeGroup != 48;
    }

    public final void rememberMode() {
        if (currentMode >= 33 && currentMode <= 39) {
            defaultMode = currentMode;
        }
    }

    public final boolean isHardkeyDefault() {
        // True only in mode 33, and there unless netMode is 2 while hardkeyMode is not 2.
        return modeGroup == 32 && currentMode == 33 && (AppState.netMode != 2 || AppState.hardkeyMode == 2);
    }

    /** Double pinyin applies in the pinyin mode (33), as the key handlers check it. */
    public final boolean supportsShuangpin() {
        return currentMode == 33;
    }

    public final boolean isSpecialMode() {
        switch (currentMode) {
            case 33:
                return true;
            case 35:
                return !AppState.symbolLocked;
            default:
                return false;
        }
    }

    /** Input in a password field (flag 28): no candidate may open a page from the typed text. */
    public final boolean isRestricted() {
        return AppState.configFlags[28];
    }

    /** Input comes from a hardware keyboard (netMode 2), where no soft switch key is shown. */
    public final boolean isDockInput() {
        return AppState.netMode == 2;
    }

    public final boolean hasPending() {
        return pendingState != 0;
    }

    public final byte modeToBitIndex(byte code) {
        // Modes 36 and 37 share slot 2, and 17 and any unlisted code map to slot 1; codeToMode
        // inverts this for slots 0 to 6.
        switch (code) {
            case 33:
                return toIndex(0);
            case 34:
                return toIndex(4);
            case 35:
                return toIndex(3);
            case 36:
            case 37:
                return toIndex(2);
            case 38:
                return toIndex(5);
            case 39:
                return toIndex(6);
            default:
                return toIndex(1);
        }
    }

    public static final byte toByte(int a) {
        return (byte) a;
    }

    public final void updateSoftState() {
        // Group 16: 3 while toggleState is 1, else 4 when locked in netMode 1, else 2. Group 32: 4
        // or 2 by modeLocked when flag 14 is set and flag 4 clear, else 1. Other groups: 0.
        switch (modeGroup) {
            case 16:
                if (toggleState == 1) {
                    softState = 3;
                    return;
                } else if (AppState.netMode == 1 && modeLocked) {
                    softState = 4;
                    return;
                } else {
                    softState = 2;
                    return;
                }
            case 32:
                if (!AppState.configFlags[4] && AppState.configFlags[14]) {
                    softState = !modeLocked ? (byte) 2 : (byte) 4;
                    return;
                } else {
                    softState = 1;
                    return;
                }
            default:
                softState = 0;
                return;
        }
    }

    public static final byte toIndex(int a) {
        return (byte) a;
    }

    public final byte getCurrentBitIndex() {
        return modeToBitIndex(currentMode);
    }

    public final byte[] loadKeyBits() {
        byte[] result = new byte[2];
        if (keyBits == null) {
            // Allocated only here; isBitSet, setKeyBit, applyBitMode and saveSettings index it
            // without a null check.
            keyBits = new byte[8];
        }
        int pageBase = AppState.isPortrait ? 128 : 134;
        int count = 0;
        modeCount = AppState.prefs.getModeCount();
        // Reads all 8 slots and keeps the first two whose 0x10 bit is set, in slot order.
        for (int i = 0; ((byte) i) <= 7; i++, i = (byte) i) {
            keyBits[toIndex(i)] = AppState.prefs.getData(PrefStore.typeOffset(i) + pageBase);
            if (count < 2 && (keyBits[toIndex(i)] & 16) == 16) {
                result[count] = toIndex(i);
                count++;
            }
        }
        // Two slots are always returned: with none marked, slots 1 and 0 are marked and returned;
        // with one, slot 1 is added, or slot 0 if the one is slot 1. Example: only slot 3 marked
        // gives [3, 1] and slot 1 gains 0x10.
        if (count == 0) {
            keyBits[toIndex(1)] = (byte) (keyBits[toIndex(1)] | 16);
            keyBits[toIndex(0)] = (byte) (keyBits[toIndex(0)] | 16);
            result[0] = toIndex(1);
            result[1] = toIndex(0);
        } else if (count == 1) {
            byte fb = toIndex(result[0] == toIndex(1) ? 0 : 1);
            result[1] = fb;
            keyBits[fb] = (byte) (keyBits[fb] | 16);
        }
        // Slot 7 is an order flag, not a mode slot: when it is 1 the two results swap.
        if (keyBits[7] == 1) {
            byte tmp = result[1];
            result[1] = result[0];
            result[0] = tmp;
        }
        return result;
    }

    public final void saveSettings(boolean u, Context context) {
        int i;
        byte i2 = 0;
        String tmp;
        // Picks the store base i (164 for netMode 2, 156 portrait, 160 landscape) with the
        // matching PrefConfig flag and preference key, each set from toggleState == 1.
        if (AppState.netMode == 2) {
            i = 164;
            PrefConfig.enFindHard = this.toggleState == 1;
            tmp = "EN_FIND_HARD";
        } else if (AppState.isPortrait) {
            i = 156;
            PrefConfig.enFindPort = this.toggleState == 1;
            tmp = "EN_FIND_PORT";
        } else {
            i = 160;
            PrefConfig.enFindLand = this.toggleState == 1;
            tmp = "EN_FIND_LAND";
        }
        // The preference write is skipped when flag 28 is set, or on one device brand when flag 40
        // is set; any exception from it is ignored.
        if (!AppState.configFlags[28] && (!Build.BRAND.equals("Meizu") || !AppState.configFlags[40])) {
            try {
                AppState.getPrefs(context).edit().putBoolean(tmp, this.toggleState == 1).commit();
            } catch (Exception ignored) {
            }
        }
        if (this.defaultMode != 0) {
            AppState.prefs.setData(i + 2, this.defaultMode);
        }
        // In group 48 the group of lastMode is stored instead, e.g. lastMode 35 stores 32.
        if (u) {
            if (this.modeGroup == 48) {
                AppState.prefs.setData(i, this.lastMode & 240);
            } else {
                AppState.prefs.setData(i, this.modeGroup);
            }
        }
        if (AppState.netMode == 1 && this.modeGroup != 48) {
            byte module = getCurrentBitIndex();
            // The slot's 0x10 bit is kept and its low bit rebuilt: set for 36, clear for 37, and
            // for other modes set unless layoutVariant is 1. Example: mode 35 with variant 2 on a
            // marked slot 3 stores 0x11.
            int bit = keyBits[module] & 16;
            switch (this.currentMode) {
                case 36:
                    bit |= 1;
                    break;
                case 37:
                    bit |= 0;
                    break;
                default:
                    if (layoutVariant != 1) {
                        bit |= 1;
                    }
                    break;
            }
            keyBits[module] = (byte) bit;
            int pageBase = AppState.isPortrait ? 128 : 134;
            // Writes all 8 slots back to the offsets loadKeyBits reads.
            while (i2 <= 7) {
                AppState.prefs.setData(PrefStore.typeOffset(i2) + pageBase, keyBits[toIndex(i2)]);
                i2 = (byte) (i2 + 1);
            }
        }
    }

    public final byte getStateCode(boolean selected) {
        // 11 stays for any mode not listed and for 33 unless layoutVariant is 1.
        int value = 11;
        switch (currentMode) {
            case 17:
                if (layoutVariant == 1) {
                    // The first code of each pair (4 or 6) applies when selected is true or
                    // neither flag 1 nor flag 2 is set; otherwise 5 or 7.
                    int variant = selected || (!AppState.configFlags[1] && !AppState.configFlags[2]) ? 1 : 0;
                    if (variant != 0) {
                        value = 4;
                        break;
                    } else {
                        value = 5;
                        break;
                    }
                } else {
                    int variant = selected || (!AppState.configFlags[1] && !AppState.configFlags[2]) ? 1 : 0;
                    if (variant != 0) {
                        value = 6;
                        break;
                    } else {
                        value = 7;
                        break;
                    }
                }
            case 33:
                if (layoutVariant == 1) {
                    value = 10;
                    break;
                }
                break;
            case 34:
                value = 1;
                break;
            case 35:
                if (layoutVariant == 1) {
                    value = 2;
                    break;
                } else {
                    value = 3;
                    break;
                }
            case 36:
                value = 13;
                break;
            case 37:
                value = 12;
                break;
            case 38:
                value = 16;
                break;
            case 39:
                value = 17;
                break;
            case 49:
                // Example: mode 49 with force9Key off, variant 2 and lastMode 37 gives 9.
                if (PrefConfig.force9Key || layoutVariant == 1 || this.lastMode == 36) {
                    value = 8;
                    break;
                } else {
                    value = 9;
                    break;
                }
            case 50:
                value = 18;
                break;
            case 52:
                value = 0;
                break;
        }
        return toByte(value);
    }

    public final boolean isBitSet(byte mod) {
        if (toByte(mod) == 4) {
            return false;
        }
        return (keyBits[mod] & 1) == 1;
    }

    public final void applyBitMode(byte mod) {
        boolean set = isBitSet(mod);
        // Slot numbers outside 0 to 6 give code 0 and change nothing.
        byte code = codeToMode(mod, set);
        if (code > 0) {
            // Mode 17 goes through setCandidateState so flags 1 and 2 are cleared; neither path
            // touches lastMode or pendingState.
            if (17 == code) {
                setCandidateState((byte) 0);
            } else {
                setMode(code);
            }
            layoutVariant = set ? (byte) 2 : (byte) 1;
        }
    }

    public final void setKeyBit(byte token, boolean on) {
        // Slot 7 holds only 1 or 0, the order flag loadKeyBits reads.
        if (token == 7) {
            keyBits[token] = new Byte(on ? (byte) 1 : 0).byteValue();
            return;
        }
        // Only the low bit survives; 0x10 is set when on and dropped when off, as are any other
        // bits.
        int bit = keyBits[token] & 1;
        if (on) {
            bit |= 16;
        }
        this.keyBits[token] = (byte) bit;
    }

    public static final byte codeToMode(int module, boolean flag) {
        switch (toByte(module)) {
            case 0:
                return (byte) 33;
            case 1:
                return (byte) 17;
            case 2:
                return (byte) (flag ? 36 : 37);
            case 3:
                return (byte) 35;
            case 4:
                return (byte) 34;
            case 5:
                return (byte) 38;
            case 6:
                return (byte) 39;
            default:
                return (byte) 0;
        }
    }

    public final void commitInputState(InputController controller) {
        // Flag 2 wins over flag 1 when both are set.
        if (AppState.configFlags[2]) {
            AppState.inputState = (byte) 2;
        } else if (AppState.configFlags[1]) {
            AppState.inputState = (byte) 1;
        } else {
            AppState.inputState = (byte) 0;
        }
        AppState.updateCoreConfig(false, isHardkeyDefault());
        if (AppState.netMode == 2) {
            controller.updateStatusIcon();
        }
    }

    public final void setLayoutFromCode(int code) {
        switch (code) {
            case 17:
                // Each mode reads the low bit of its modeToBitIndex slot; 34 and 37 are fixed at 1
                // and 36 at 2, e.g. 35 with slot 3's low bit set gives 2.
                this.layoutVariant = isBitSet(toIndex(1)) ? (byte) 2 : (byte) 1;
                return;
            case 34:
                this.layoutVariant = 1;
                return;
            case 35:
                this.layoutVariant = isBitSet(toIndex(3)) ? (byte) 2 : (byte) 1;
                return;
            case 36:
                this.layoutVariant = 2;
                return;
            case 37:
                this.layoutVariant = 1;
                return;
            case 38:
                this.layoutVariant = isBitSet(toIndex(5)) ? (byte) 2 : (byte) 1;
                return;
            case 39:
                this.layoutVariant = isBitSet(toIndex(6)) ? (byte) 2 : (byte) 1;
                return;
            default:
                this.layoutVariant = isBitSet(toIndex(0)) ? (byte) 2 : (byte) 1;
                return;
        }
    }
}
