/*
 * Holds the hardware key map parsed by KeyMapBase and answers lookups over it. The parser
 * callbacks fill the entries: a header count sets the array size, each entry section adds an
 * ElementData tagged with the current index, and the values that follow go to that entry. Lookups
 * scan the entries one by one, by raw key code or by default value. applyKeyMap copies each
 * entry's state characters into the core under an uppercased key.
 */
package com.baidu;

import com.baidu.input.pub.AppState;

public final class KeyMapTable extends KeyMapBase {
    private int entryCount;
    private int entryIndex;
    public byte modeFlag;
    public ElementData[] entries;
    public short keyIndex;

    public final boolean hasEntries() {
       return loaded && entryCount > 0;
    }

    /**
     * Scans every entry without breaking early, so the last entry matching keyCode wins; shift
     * takes precedence over alt, and mode 2 of either falls back to slot 2 when the modified value
     * has type bits.
     */
    public final int findKeyValue(int keyCode, byte shiftMode, byte altMode) {
       int val = 0;

       for (byte i = 0; i < entryCount && entries[i] != null; ++i) {
          if (entries[i].rawFlags == keyCode) {
             if (shiftMode != 0) {
                val = entries[i].getValue((byte)5);
                if (shiftMode == 2 && (val & 0xFF0000) != 0) {
                   val = entries[i].getValue((byte)2);
                }
             } else if (altMode != 0) {
                val = entries[i].getValue((byte)6);
                if (altMode == 2 && (val & 0xFF0000) != 0) {
                   val = entries[i].getValue((byte)2);
                }
             } else {
                val = entries[i].getValue((byte)2);
             }
          }
       }

       return val;
    }

    public final int lookupKeyCode(int k) {
       // An apostrophe maps to itself; otherwise the first entry whose default value equals k
       // supplies its slot 7 value, or 0 if none matches.
       if (k != '\'') {
          int val = 0;
          for (byte i = 0; i < entryCount && entries[i] != null; ++i) {
             if (entries[i].defaultValue == k) {
                return entries[i].getValue((byte)7);
             }
          }

          return val;
       } else {
          return '\'';
       }
    }

    public final void onReset(byte curMode) {
    }

    @Override
    protected final void onValue(int area, int token, int tokenEnd) {
       switch (area) {
          case 4672591:
             switch (token) {
                case 4:
                   // Area 4672591 holds header values: token 4 sets modeFlag, and token 12 sizes
                   // the array and resets the entry cursor to -1.
                   this.modeFlag = (byte)this.parseInt(this.token, tokenEnd);
                   break;
                case 12:
                   this.entryCount = this.parseInt(this.token, tokenEnd);
                   this.entries = new ElementData[this.entryCount];
                   this.entryIndex = -1;
             }
             break;
          case 4932953:
             // Values in an entry area go to the entry most recently opened by onSection.
             if (this.entryIndex < this.entryCount) {
                this.entries[this.entryIndex].parseAttr(token, this.token, tokenEnd);
             }
       }

    }

    @Override
    protected final void onSection(int key) {
       switch (key) {
          case 4932953:
             // The pre-increment moves the cursor from -1 to 0 for the first entry, so entries
             // fill in parse order; curIndex becomes rawFlags, which findEntry and findKeyValue
             // compare with key codes.
             this.entries[++this.entryIndex] = new ElementData();
             this.entries[this.entryIndex].rawFlags = this.curIndex;
          default:
       }
    }

    /**
     * Only entries with state values and an ASCII alignValue other than apostrophe are pushed. Out-of-range
     * values are zeroed. Lowercase is stored uppercase: for example, 'b' (98) becomes 'B' (66).
     */
    public final void applyKeyMap() {
       for (byte i = 0; i < entryCount; ++i) {
          if (entries[i] == null || !entries[i].hasStates) {
             continue;
          }

          int val = entries[i].alignValue;
          if (val <= 0 || val >= 128) {
             entries[i].alignValue = 0;
             continue;
          }

          if (val == '\'') {
             entries[i].alignValue = 0;
             continue;
          }
          if (val >= 'a' && val <= 'z') {
             val -= 32;
             entries[i].alignValue = val;
          }
          // The same key is registered for each of the entry's five state characters.
          AppState.core.PlSetKeyMap(val, (char)entries[i].defaultValue);
          AppState.core.PlSetKeyMap(val, (char)entries[i].pressedValue);
          AppState.core.PlSetKeyMap(val, (char)entries[i].normalValue);
          AppState.core.PlSetKeyMap(val, (char)entries[i].focusedValue);
          AppState.core.PlSetKeyMap(val, (char)entries[i].disabledValue);
       }

    }

    public final ElementData findEntry(int keyIndex) {
       for (short i = 0; i < entryCount; ++i) {
          // Returns the first match and records its position in keyIndex; with no match keyIndex
          // is 0, the same as the first entry's index.
          if (entries[i].rawFlags == keyIndex) {
             this.keyIndex = i;
             return entries[i];
          }
       }
       this.keyIndex = 0;
       return null;
    }

    public final void clean() {
       loaded = false;
       entries = null;
    }

    /**
     * Parses ASCII decimal digits by their low four bits; for example, the bytes '1' and '2' give
     * 12.
     */
    protected final int parseInt(byte[] digits, int length) {
       int result = 0;
       for (byte i = 0; i < length; ++i) {
          result *= 10;
          result += digits[i] & 15;
       }

       return result;
    }
}
