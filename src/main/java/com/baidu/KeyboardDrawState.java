package com.baidu;

/**
 * Set when a panel closes over the keyboard and the key selection was cleared, so that the
 * keyboard repaints every key rather than the changed ones.
 */
public final class KeyboardDrawState {
    /**
     * Static, so there is one flag for the whole process.
     */
    public static boolean needRedraw;

    private KeyboardDrawState() {
    }
}
