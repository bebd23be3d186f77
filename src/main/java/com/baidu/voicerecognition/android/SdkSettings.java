package com.baidu.voicerecognition.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the host app tells the server about itself in a semantic (NLU) request: the browser user
 * agent (setBrowserUa) and the values it saved under "cok", "pu", "frm" and "rsv" in the
 * "voicerecognition_sdk" preferences.
 */
final class SdkSettings {
    private static SdkSettings instance;
    private SharedPreferences prefs;
    private String browserUa;

    static synchronized SdkSettings getInstance() {
        if (instance == null) {
            instance = new SdkSettings();
        }
        return instance;
    }

    /**
     * Until init, every getter gives its default, or "" when the default is null.
     */
    void init(Context context) {
        prefs = context.getSharedPreferences("voicerecognition_sdk", Context.MODE_PRIVATE);
    }

    void setBrowserUa(String userAgent) {
        browserUa = userAgent;
    }

    /**
     * The user agent set by the app, else the platform's own.
     */
    String getBua() {
        // When http.agent is unset too, this is "".
        return browserUa != null ? browserUa : System.getProperty("http.agent", "");
    }

    private String get(String key, String def) {
        String value = prefs == null ? null : prefs.getString(key, null);
        // Never null: a missing value with a null default gives "".
        return value != null ? value : (def != null ? def : "");
    }

    String getCookie() {
        return get("cok", null);
    }

    String getPu(String def) {
        return get("pu", def);
    }

    String getFrm() {
        return get("frm", null);
    }

    String getRsv(String def) {
        return get("rsv", def);
    }
}
