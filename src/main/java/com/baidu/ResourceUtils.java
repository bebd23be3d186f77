package com.baidu;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Null for id 0, which getIdentifier gives for a missing resource.
     */
    public static Drawable getDrawable(Context context, int resId) {
        // Any other id that does not exist still throws Resources.NotFoundException.
        return resId == 0 ? null : context.getResources().getDrawable(resId);
    }
}
