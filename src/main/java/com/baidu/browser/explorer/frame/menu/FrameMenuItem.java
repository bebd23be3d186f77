package com.baidu.browser.explorer.frame.menu;

/**
 * Holds one menu entry. buttonId is the value reported on click.
 */
public class FrameMenuItem {
    /** The icon res. */
    public int iconRes;

    /** The button id. */
    public int buttonId;

    /** The text. */
    public String text;
}
