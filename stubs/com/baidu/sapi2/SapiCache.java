// Stand-in (replacement) for com.baidu.sapi2.SapiCache of the maker's sign-in SDK, which is not
// available. Written from this project's callers; not the maker's code.
package com.baidu.sapi2;

import android.content.Context;

/**
 * Cache of the sign-in pages. This stand-in has no sign-in pages to cache; init only records the
 * application context.
 */
public final class SapiCache {
    private static Context appContext;

    private SapiCache() {
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
