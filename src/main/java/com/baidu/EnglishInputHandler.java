/*
 * An English board panel that decides during initialisation, per board group, whether to build a
 * key map from the keys' character values or fall back to T9. It widens which characters count as
 * part of a word in some modes. It drops a swipe result when no candidate exists for it. The key
 * mapping runs while holding the shared core's lock.
 */
package com.baidu;

import com.baidu.input.pub.AppState;

public final class EnglishInputHandler extends BoardTouchPanel {

    public EnglishInputHandler(byte boardGroup) {
        super(boardGroup);
    }
    
    /**
     * Walks keys 1..keyCount, so index 0 is skipped, and maps each stateful key's character value
     * to its index; e.g. 'a' (97) is stored and mapped as 65. Values outside 1..127 are cleared to
     * 0. Shift is enabled afterwards.
     */
    private final void flushKeyMapping() {
        synchronized(AppState.core) {
            for (byte i = 1; i <= keyCount; i++) {
                if (keys[i] == null) continue;
                if (keys[i].hasStates) {
                    int kc = keys[i].alignValue;
                    if (kc > 0 && kc < 128) {
                        // lower-case letters are mapped as upper-case
                        if (kc >= 97 && kc <= 122) {
                            kc = kc - 32;
                            keys[i].alignValue = kc;
                        }
                        mapKeys(kc, i);
                    } else {
                        keys[i].alignValue = 0;
                    }
                }
            }
        }
        shiftEnabled = true;
    }
    
    @Override
    protected final boolean isAlphaNumeric(char c) {
        boolean result = false;
        // Mode 33 also counts an apostrophe as a word character, and mode 35 counts both an
        // apostrophe and an asterisk.
        switch (inputState.currentMode) {
        case 33:
            result = super.isAlphaNumeric(c) || c == '\'';
            break;
            
        case 35:
            result = super.isAlphaNumeric(c) || c == '\'' || c == '*';
            break;
            
        default:
            result = super.isAlphaNumeric(c);
            break;
        }
        return result;
    }
    
    @Override
    protected final void onInitExtra() {
            // Board 16 keeps a key map only for layout type 0 with English prediction on;
            // otherwise input falls back to T9.
            switch(inputState.modeGroup) {
            case 16:
                if(layoutInfo.priority==0&&inputState.toggleState==1) 
                    flushKeyMapping();
                else
                    inputState.modeLocked = PrefConfig.t9;
                break;

            case 32:
                // Board 32 builds the key map for layout type 0 whatever the toggle state, and
                // never switches to T9 here.
                if(layoutInfo.priority==0)
                    flushKeyMapping();
                if(inputState.currentMode==33 && AppState.configFlags[36])
                    AppState.core.PlSetKeyMapAutofix();
                break;
            }
            setListItems(null);
            // Swiping is turned on only for position type 0, and nothing in this method turns it
            // off.
            if(extraConfig.posType==0)
                swipeEnabled = true;
    }

    @Override
    protected final void onSwipe(int direction, int speed) {
        // A swipe during composition is ignored.
        if (keyEventOut.isComposing)
            return;
        // Bits 16-23 of the key state hold a mode byte; when it is 0x08 (524288), the low byte
        // minus 65 gives a candidate index, e.g. 67 gives 2, and an absent candidate resets the
        // event.
        int modeChar = keyEventOut.keyState & 0xff0000;
        if ((modeChar == 524288) &&
            !candidateScroller.hasCandidate(
                    (keyEventOut.keyState & 0xff
                             ) - 65)) {
            keyEventOut.reset();
        }
    }

}
