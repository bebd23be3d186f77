package com.baidu;

import com.baidu.input.pub.AppState;

/**
 * The words the user keeps from the candidate action dialog: each goes into the engine's user
 * dictionary (English words to the English list, all others to the Chinese one), and save writes
 * the dictionary out.
 */
public final class UserWordStore {
    private static UserWordStore instance;

    private UserWordStore() {
    }

    public static synchronized UserWordStore getInstance() {
        if (instance == null) {
            instance = new UserWordStore();
        }
        return instance;
    }

    public final void addWord(String word) {
        if (AppState.core == null || word == null || word.length() == 0) {
            return;
        }
        // Locks the shared engine, as save does, so an adjustment and a flush never overlap.
        synchronized (AppState.core) {
            if (isEnglish(word)) {
                AppState.core.PlAdjustEnWord(word, 0);
            } else {
                AppState.core.PlAdjustCnWordbyUni(word, null, 0);
            }
        }
    }

    public final void save() {
        if (AppState.core != null) {
            synchronized (AppState.core) {
                AppState.core.PlFlush();
            }
        }
    }

    private static boolean isEnglish(String word) {
        for (int i = 0; i < word.length(); i++) {
            // Any char above 0x7f sends the whole word to the Chinese list, so "café" goes there.
            if (word.charAt(i) > 0x7f) {
                return false;
            }
        }
        return true;
    }
}
