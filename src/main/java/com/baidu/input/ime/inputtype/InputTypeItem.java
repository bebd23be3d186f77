package com.baidu.input.ime.inputtype;

/**
 * One downloadable input type as InputTypeManager tracks it: its id, its name and its state
 * (0 unknown, 1 saved but not installed or switched off, 2 switched on, 3 installed, 4 installed
 * with a newer version saved).
 */
public final class InputTypeItem {
    private final int id;
    private final String name;
    /**
     * The state starts at 0, unknown, until setState.
     */
    private int state;

    public InputTypeItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    /**
     * Any int is taken; only 0 to 4 have a meaning listed above.
     */
    public void setState(int state) {
        this.state = state;
    }
}
