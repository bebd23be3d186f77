/*
 * Keeps the ordered symbol-key codes as shorts and persists them as big-endian two-byte pairs in
 * secondary entry 1 of SysFileManager. The constructor calls load, which prefers that entry. It
 * falls back to primary entry 1, with a one-time reordering guarded by prefs flag 2479, and
 * otherwise uses a five-code default; the fallback paths store their result through setKeys. keyAt
 * turns a display position into a code, adding fixed codes when code 3848 is present, and records
 * in selectedIndex where 3844 appears.
 */
package com.baidu.input.pub;

import java.util.ArrayList;

/**
 * 九宫格符号键顺序记录，随客户习惯重新排序
 */
public final class KeySequence {

    /**
     * keyAt sets this to the last position that returned code 3844; otherwise it keeps its
     * previous value.
     */
    public int selectedIndex;

    public static final byte[] keyCodes =

            {0, 0, 0, 2, 3, 25, 24, 26, 29, 30};

    private short[] keys;

    public KeySequence() {
        load();
    }

    /**
     * Maps four codes to shorts read from AppState.prefs at fixed indices, and any other code to
     * -1. load compares these values to choose the order.
     */
    private final int keyValue(Short key){
        int value;
        switch (key) {
            case 3845: {
                value = AppState.prefs.getShort(2454);
                break;
            }
            case 3843: {
                value = AppState.prefs.getShort(2458);
                break;
            }
            case 3846: {
                value = AppState.prefs.getShort(2460);
                break;
            }
            case 3844: {
                value = AppState.prefs.getShort(2462);
                break;
            }
            default: {
                value = -1;
            }
        }
        return value;
    }

    /**
     * Copies the array, so later edits to the caller's array do not reach keys, then saves at
     * once; null is ignored.
     */
    public final void setKeys(short[] k) {
        if (k != null) {
            keys = new short[k.length];
            for (int i = 0; i < k.length; i++) {
                keys[i] = k[i];
            }
            save();
        }
    }

    /**
     * With 3848 present, position 0 gives keys[0] (or 3847 for a single key), and positions 1 and
     * 2 give 3841 and 3842. Position p from 3 to keys.length gives keys[p-1], and keys.length+1
     * gives 3847, so keys[1] is never returned. For the five-code default, keyAt(3) is 3849,
     * keyAt(6) is 3847 and keyAt(7) is 0.
     */
    public final short keyAt(int idx) {
        short mCodeAt = 0;
        boolean isKUP = false;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == (short) 3848) {
                isKUP = true;
                break;
            }
        }

        if (isKUP) {
            switch (idx) {

                case 0: {
                    if (keys.length > 1) {
                        mCodeAt = keys[0];
                    } else {
                        mCodeAt = 3847;
                    }
                    break;
                }
                case 1: {
                    mCodeAt = 3841;
                    break;
                }
                case 2: {
                    mCodeAt = 3842;
                    break;
                }
                default: {
                    if (idx <= keys.length) {
                        mCodeAt = keys[idx - 1];
                    } else if (idx == keys.length + 1) {
                        mCodeAt = 3847;
                    }
                    break;
                }
            }
        } else {
            // Without 3848, positions map straight to keys, the slot just past the end is 3847,
            // and any later position gives 0.
            if (idx == keys.length) {
                mCodeAt = 3847;
            } else if (idx < keys.length) {
                mCodeAt = keys[idx];
            }
        }
        if (mCodeAt == (short) 3844) {
            selectedIndex = idx;
        }
        return mCodeAt;
    }

    public final void load() {
        byte[] v2 = SysFileManager.readSecondaryEntry((byte) 1);
        if (v2 != null) {
            // Halving the length drops an odd trailing byte; each pair is read high byte first,
            // matching save.
            keys = new short[v2.length / 2];
            for (int i = 0; i < v2.length / 2 && i < keys.length; ++i) {
                keys[i] = (short) ((v2[i * 2] << 8) | (v2[i * 2 + 1] & 0xff));
            }
        } else {
            byte[] v1 = SysFileManager.readEntry((byte) 1);
            if (v1 != null) {
                keys = new short[v1.length / 2];
                for (int i = 0; i < v1.length / 2 && i < keys.length; ++i) {
                    keys[i] = (short) ((v1[i * 2] << 8) | (v1[i * 2 + 1] & 0xff));
                }

                // The migration drops every 3844, inserts 3848 at index 1 if it is absent, then
                // places 3849. Example: {3845, 3843, 3846} becomes {3845, 3848, 3843, 3846}. If
                // keyValue(3843) exceeds keyValue(3845), the first and third entries swap around a
                // new 3849, giving {3843, 3848, 3849, 3845, 3846}.
                if (!AppState.prefs.getFlag(2479)) {
                    ArrayList<Short> list = new ArrayList<Short>();
                    for (int i = 0; i < keys.length; ++i) {
                        if (keys[i] != (short) 3844) {
                            list.add(keys[i]);
                        }
                    }
                    if (list.size() > 0) {
                        if (!list.contains((short) 3848)) {
                            list.add(1, (short) 3848);
                        }
                        if (list.size() > 2 && keyValue(list.get(2)) > keyValue(list.get(0))) {
                            short kc0 = list.remove(2);
                            short kc1 = list.remove(0);
                            list.add(0, kc0);
                            list.add(2, (short) 3849);
                            list.add(3, kc1);
                        } else if (list.size() > 2 && ((short) 3845 == list.get(2)) && keyValue(list.get(2)) == 0
                                && keyValue(list.get(0)) == 0) {
                            list.remove(2);
                            short kc0 = list.remove(0);
                            list.add(0, (short) 3845);
                            list.add(2, (short) 3849);
                            list.add(3, kc0);
                        } else {
                            // Otherwise 3849 goes at index 2, or at the end when the list has
                            // fewer than two entries.
                            list.add(Math.min(2, list.size()), (short) 3849);
                        }
                    }
                    keys = new short[list.size()];
                    for (int i = 0; i < list.size(); ++i) {
                        keys[i] = ((Short) list.get(i)).shortValue();
                    }
                    // The flag is set even when the list came out empty. setKeys then writes the
                    // secondary entry, which the next load reads first.
                    AppState.prefs.setFlag(2479, true);
                }
                setKeys(keys);
            } else {
                keys = new short[5];
                keys[0] = (short) 3845;
                keys[1] = (short) 3848;
                keys[2] = (short) 3849;
                keys[3] = (short) 3843;
                keys[4] = (short) 3846;
                setKeys(keys);
            }
        }
        if (keys == null) {
            keys = new short[5];
            keys[0] = (short) 3845;
            keys[1] = (short) 3848;
            keys[2] = (short) 3849;
            keys[3] = (short) 3843;
            keys[4] = (short) 3846;
            setKeys(keys);
        }
    }

    /**
     * Returns the internal array; edits to it are not persisted until save is called.
     */
    public final short[] getKeys() {
        return keys;
    }

    public boolean hasSpecialKey() {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == (short) 3848) {
                return true;
            }
        }
        return false;
    }

    // 保存键值
    public final void save() {
        byte[] bytes = new byte[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            bytes[i << 1] = (byte) (keys[i] >> 8);
            bytes[(i << 1) + 1] = (byte) (keys[i]);
        }
        SysFileManager.writeSecondaryEntry((byte) 1, bytes);
    }
}
