package com.baidu;

import android.content.Context;

/**
 * Converts density-independent sizes to pixels by the display density.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Rounds to the nearest pixel, e.g. 43.33dp at density 3 gives 130.
     */
    public static int dipToPix(Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static int intDipToPix(Context context, int dip) {
        // The int is widened to float, so the rounding is the same as dipToPix.
        return dipToPix(context, dip);
    }
}
