/*
 * Styleable attribute id arrays for two custom views, with index constants that give each
 * attribute's position in its array.
 */
package com.baidu.input_epd;

public final class ResStyleableIds {
    public static final int[] DownloadButton;
    public static final int DownloadButton_textSize = 0;
    /**
     * These indices point into rotateButton, whose three entries fill positions 0 to 2.
     */
    public static final int rotateButton_close_drawable = 2;
    public static final int rotateButton_open_drawable = 1;
    public static final int rotateButton_status = 0;
    public static final int[] rotateButton;

    static {
        DownloadButton = new int[] {2130771968};

        rotateButton = new int[] {2130771969, 2130771970, 2130771971};
    }
}
