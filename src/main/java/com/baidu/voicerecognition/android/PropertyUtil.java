package com.baidu.voicerecognition.android;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (those of getprop); the platform class for them is hidden, so it is
 * reached by reflection.
 */
final class PropertyUtil {
    static String get(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            // Any failure, such as a missing class, a failed call or a non-string result, gives
            // def.
            return def;
        }
    }
}
