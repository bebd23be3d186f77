/*
 * ListPreference that shows its selected entry as its summary and handles value changes itself.
 * onPreferenceChange calls setValue directly and returns false so the framework skips its own
 * update. The exception is choosing "2" on the "YUNSHURU" key while auto-update is disabled, which
 * goes to the user-experience screen through a CustListCallback instead.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeUserExperienceActivity;

public class CustListPref extends ListPreference implements
        Preference.OnPreferenceChangeListener {

    /**
     * 无选中项时摘要所用的默认值
     */
    protected String persistKey;

    /**
     * 是否以选中项作为摘要
     */
    protected boolean summaryEnabled;

    /**
     * When true, a positive dialog close also calls doSelf, which subclasses override; this
     * happens only while summaryEnabled is true.
     */
    protected boolean callbackEnabled;

    /**
     * 目标键值
     */
    private final String targetKey = "YUNSHURU";

    public CustListPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.summaryEnabled = true;
        this.callbackEnabled = false;
        this.setOnPreferenceChangeListener(this);
    }

    final void updateSummary() {
        CharSequence entry = getEntry();
        // With no selected entry the summary falls back to the persisted string, with persistKey
        // as the default for that lookup.
        this.setSummary((entry == null || entry.length() == 0) ?
                getPersistedString(persistKey) : entry);
    }

    protected void doSelf() {
    }

    @Override
    protected final void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // super runs first, so the value set through onPreferenceChange is in place before
        // getEntry reads it.
        if (positiveResult && summaryEnabled) {
            updateSummary();
            if (callbackEnabled) doSelf();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final ListPreference listPreference = (ListPreference) preference;
        final String value = (String) newValue;
        // 云输入，判断用户体验
        if (newValue.equals("2") && getKey().equals(targetKey)) {
            if (AppState.isAutoUpDisabled()) {
                // 目前需要启动的是接受用户体验的界面+配置项
                ImeIntentFactory.launchAction(getContext(), (byte) 37, "7");
                // On this path the value is not set yet; CustListCallback keeps the preference and
                // the chosen value.
                ImeUserExperienceActivity.keyHandHost = new CustListCallback(this, listPreference, value);
            } else {
                listPreference.setValue(value);
            }
        } else {
            listPreference.setValue(value);
        }
        return false;
    }

    @Override
    protected final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        // The summary is filled once, when the initial value is restored.
        if (summaryEnabled) updateSummary();
    }

}
