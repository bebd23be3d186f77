package com.baidu;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads values the host app keeps in its default preferences, such as its own search url.
 */
public class DataStore {

    /**
     * Null when nothing is stored under the key.
     */
    public String getValue(Context context, String key) {
        // SharedPreferences throws ClassCastException when the key holds a value that is not a
        // string.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }
}
