/*
 * Keeps an on/off flag for a mode that a typed '@' turns on, stored in PrefConfig.extraFlag and
 * pushed to the input core on each change. updateAutoState sets it from the environment, and
 * handleInputChar turns it on or off from typed text.
 */
package com.baidu;

import com.baidu.input.pub.AppState;

public class AtModeHelper {
    public static void updateAutoState() {
        // On only when isBrowser reports true for the user data directory and flags 40, 43 and 28
        // are all clear.
        if (AppState.wordFrequencyCache.isBrowser(AppState.userDataDir) && !AppState.configFlags[40] && !AppState.configFlags[43] && !AppState.configFlags[28]) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    public static void handleInputChar(String input) {
        if (input != null && input.length() > 0) {
            if (isEnabled()) {
                char last = input.charAt(0);
                // Characters strictly between 12288 and 40959, ASCII digits and letters, '@' and
                // 65312 keep the mode on; any other first character turns it off.
                if ((last <= 12288 || last >= 40959) && ((last < '0' || last > '9') && ((last < 'a' || last > 'z') && ((last < 'A' || last > 'Z') && last != '@' && last != 65312)))) {
                    setEnabled(false);
                    return;
                }
                return;
            }
            if (input.length() == 1 && !AppState.configFlags[40] && !AppState.configFlags[28]) {
                char ch = input.charAt(0);
                if (ch == '@' || ch == 65312) {
                    setEnabled(true);
                }
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        // With no input controller nothing is stored, so isEnabled keeps its old value.
        if (AppState.inputController != null) {
            PrefConfig.extraFlag = enabled;
            if (AppState.inputController.inputMode != null) {
                AppState.updateCoreConfig(false, AppState.inputController.inputMode.isHardkeyDefault());
            } else {
                AppState.updateCoreConfig(false, false);
            }
        }
    }

    public static boolean isEnabled() {
        return PrefConfig.extraFlag;
    }
}
