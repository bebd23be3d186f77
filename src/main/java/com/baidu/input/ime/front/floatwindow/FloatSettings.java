/*
 * Process-wide singleton that caches the floating-window switches, docking side, top offset and
 * last keyboard height in fields, and writes each setter's value to SharedPreferences with a
 * synchronous commit. loadPreferences fills the fields from storage. resetPreferences deletes the
 * icon, fling, content, side and offset keys and reloads, so those fall back to their defaults
 * while the hint, download-bar and input-height values stay as stored.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.input.pub.AppState;

/**
 * 提供hotspot icon和content的配置信息
 */
public class FloatSettings {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FloatSettings instance = null;

    private final Context mContext;
    private final SharedPreferences preferences;

    private boolean allowIcon;
    private boolean allowFling;
    private boolean allowContent;

    private boolean notShowDownloadBar;
    private boolean hintShown;
    private boolean stickLeft;

    private int topOffset;
    private int lastInputHeight;

    private FloatSettings(Context context) {
        mContext = context;
        preferences = AppState.getPrefs(mContext);
        loadPreferences();
    }

    /**
     * The first caller's context is kept for the life of the process; later calls ignore their
     * argument.
     */
    public static FloatSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatSettings.class) {
                if (instance == null) {
                    instance = new FloatSettings(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each setter holds the lock while it updates the field and commits, and commit writes on the
     * calling thread before it returns.
     */
    public synchronized void setTopOffset(int offset) {
        topOffset = offset;
        preferences.edit().putInt("key_top_offset", topOffset).commit();
    }

    // 记忆上次软键盘高度
    public synchronized void setLastInputHeight(int height) {
        lastInputHeight = height;
        preferences.edit().putInt("key_last_input_height", lastInputHeight)
                .commit();
    }

    public synchronized int getTopOffset() {
        return topOffset;
    }

    /**
     * @return lastInputHeight
     */
    public synchronized int getLastInputHeight() {
        return lastInputHeight;
    }

    public synchronized boolean isFlingAllowed() {
        return allowFling;
    }

    public synchronized boolean isIconAllowed() {
        return allowIcon;
    }

    public synchronized boolean isContentAllowed() {
        return allowContent;
    }

    public synchronized boolean isNotShowDownloadBar() {
        return notShowDownloadBar;
    }

    public final void loadPreferences() {
        // The side is stored as a string, not a boolean: anything other than "true" means right,
        // and a missing key means left.
        stickLeft = "true".equals(preferences.getString("key_stick_left", "true"));

        allowIcon = preferences.getBoolean("key_allow_icon", true);
        allowFling = preferences.getBoolean("key_allow_fling", true);
        allowContent = preferences.getBoolean("key_allow_content", true);

        notShowDownloadBar = preferences
                .getBoolean("key_not_show_downloadbar", false);
        hintShown = preferences.getBoolean("key_hint_shown", false);

        // Integer.MIN_VALUE marks that no offset was ever saved, so a saved 0 stays distinct from
        // no value.
        topOffset = preferences.getInt("key_top_offset", Integer.MIN_VALUE);

        lastInputHeight = preferences.getInt("key_last_input_height", 0);
    }

    public final void resetPreferences() {
        preferences.edit().remove("key_allow_icon").remove("key_allow_fling")
                .remove("key_allow_content").remove("key_stick_left")
                .remove("key_top_offset").commit();
        loadPreferences();
    }

    public synchronized boolean isStickLeft() {
        return stickLeft;
    }

    /**
     * String.valueOf yields "true" or "false", which matches the string loadPreferences compares
     * against.
     */
    public synchronized void setStickLeft(boolean stickLeft) {
        this.stickLeft = stickLeft;
        preferences.edit()
                .putString("key_stick_left", String.valueOf(this.stickLeft))
                .commit();
    }

    public synchronized void setAllowIcon(boolean allowIcon) {
        this.allowIcon = allowIcon;
        preferences.edit().putBoolean("key_allow_icon", allowIcon).commit();
    }

    public synchronized void setAllowFling(boolean allowFling) {
        this.allowFling = allowFling;
        preferences.edit().putBoolean("key_allow_fling", allowFling).commit();
    }

    // The quick input hint is offered only until it has been shown once.
    public synchronized boolean isHintShown() {
        return hintShown;
    }

    public synchronized void setHintShown(boolean shown) {
        this.hintShown = shown;
        preferences.edit().putBoolean("key_hint_shown", shown).commit();
    }

    public synchronized void setNotShowDownloadBar(boolean notShow) {
        this.notShowDownloadBar = notShow;
        preferences.edit().putBoolean("key_not_show_downloadbar", notShow)
                .commit();
    }
}
