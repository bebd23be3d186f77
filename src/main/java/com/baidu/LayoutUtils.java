package com.baidu;

import android.view.View;

public final class LayoutUtils {

    private LayoutUtils() {
    }

    /**
     * The left edge that centres the measured child horizontally in the parent width.
     */
    public static int getChildLeft(int parentWidth, View child) {
        // Example: a parent of 480 and a child of 200 give 140. A child wider than the parent
        // gives a negative left.
        return (parentWidth - child.getMeasuredWidth()) / 2;
    }
}
