/*
 * Returns fixed relative config and resource paths, each beginning with a slash.
 */
package com.baidu.input.pref;

public final class PrefConfigPaths {

    public static final String getAndroidConfPath() {
        return "/android/android.conf";
    }

    public static final String getPubConfPath() {
        return "/pub/pub.conf";
    }

    public static final String getPubPhraseResPath() {
        return "/pub/PUB_PHRASE.RES";
    }
}
