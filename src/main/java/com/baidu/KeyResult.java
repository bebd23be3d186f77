/*
 * Mutable holder for one key event's result: key code and state, committed and preedit text, and a
 * start/end range.
 */
package com.baidu;

public final class KeyResult {
    public short keyCode;
    public int keyState;
    public boolean pending;
    public boolean dirty;

    public byte mode;

    public int count;
    public String text;
    public String preedit;
    public byte state;
    public int start;
    public int end;
    public boolean hasSelection;
    public boolean isComposing;

    /**
     * Clears every field but dirty; mode goes back to 2, not 0.
     */
    public final void reset() {
        this.keyCode = 0;
        this.keyState = 0;
        this.pending = false;
        this.mode = 2;
        this.hasSelection = false;
        this.isComposing = false;
        this.count = 0;
        this.text = null;
        this.preedit = null;
        this.state = 0;
        this.start = 0;
        this.end = 0;
    }

    public final void copyFrom(KeyResult other) {
        this.keyCode = other.keyCode;
        this.keyState = other.keyState;
        this.pending = other.pending;
        // dirty is cleared rather than copied, so a fresh copy always starts clean.
        this.dirty = false;
        this.mode = other.mode;
        this.count = other.count;
        this.text = other.text;
        this.preedit = other.preedit;
        this.state = other.state;
        this.start = other.start;
        this.end = other.end;
        this.hasSelection = other.hasSelection;
        this.isComposing = other.isComposing;
    }

    public final void setKeyState(int state) {
        // 983040 is ORed in, so those high bits are always set: state 5 becomes 983045. pending is
        // cleared as well.
        this.keyState = 983040 | state;
        this.pending = false;
    }
}
