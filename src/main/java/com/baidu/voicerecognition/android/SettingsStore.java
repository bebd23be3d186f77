package com.baidu.voicerecognition.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The client's own saved values: the device id and the cvn value handed to the speech engine.
 */
final class SettingsStore {
    private static final String NAME = "voicerecognition_settings";
    private static final String KEY_CVN = "cvn";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    static void putString(Context context, String key, String value) {
        // commit writes synchronously before returning.
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * The cvn value saved by the last session, or -1 when none was.
     */
    static int load(Context context) {
        // -1 lies outside 0 to 255, so it cannot be taken for a saved value.
        return prefs(context).getInt(KEY_CVN, -1);
    }

    /**
     * Saves a session's cvn value (0 to 255) for the next start.
     */
    static void restore(Context context, int cvn) {
        // The range is not checked here; callers keep the value within 0 to 255.
        prefs(context).edit().putInt(KEY_CVN, cvn).commit();
    }
}
