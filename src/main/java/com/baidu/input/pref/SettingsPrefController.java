/*
 * Builds one page of the input method's settings UI inside a PreferenceActivity, with the page
 * chosen by a type byte. The constructor and update() load that page's preference XML, then remove
 * or disable entries based on device features, SD card presence and config values. Clicks go
 * through handlePreferenceClick, which uses findKeyIndex to turn a key into its position in
 * PREF_KEYS. That position selects either an in-place action, such as a dialog or a flag in
 * AppState, or an Intent to launch; grouped keys open ImeSubConfigActivity with a settype.
 * onPreferenceChange handles the Wi-Fi download and auto-update switches registered on the update
 * page.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.baidu.ClickIndex;
import com.baidu.DialogHelper;
import com.baidu.PrefConfig;
import com.baidu.input.ime.editor.GearAdjustmentView;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.ImeCellManActivity;
import com.baidu.input_epd.ImeInputChooserActivity;
import com.baidu.input_epd.ImeMainConfigActivity;
import com.baidu.input_epd.ImeMyPhraseActivity;
import com.baidu.input_epd.ImePluginStoreActivity;
import com.baidu.input_epd.ImeSpEditActivity;
import com.baidu.input_epd.ImeSubConfigActivity;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.ImeUpdateActivity;
import com.baidu.input_epd.ImeUserExperienceActivity;
import com.baidu.input_epd.R;

import java.io.File;

/**
 * One instance serves one page type: it loads that page's preferences and listens for their
 * changes. Several paths cast the host to ImeSubConfigActivity or ImeMainConfigActivity, so the
 * page type must match the activity that creates it.
 */
public final class SettingsPrefController implements Preference.OnPreferenceChangeListener
{
    /**
     * Host activity; mContext below holds the same object, kept as a Context for building intents
     * and dialogs.
     */
    private PreferenceActivity activity;
    /**
     * Selects the XML in loadPreferences: handled values are 0-7, 9, 11, 12, 15 and 16, and any
     * other value finishes the host activity.
     */
    private byte pageType;
    private Context mContext;

    /**
     * Positions in this array are the numbers used as switch cases and as PREF_KEYS[n] throughout,
     * so entries must not be reordered or removed. Entry 40 is empty and can never match, because
     * findKeyIndex rejects empty keys. Entry 4 is matched by substring rather than by equality.
     */
    private static final String[] PREF_KEYS = {
        "BDPHONE", "CANDSIZE", "CANDWORDSIZE", "CELLMAN", "CIKULISTPREF",
        "CLOUDOPTIMIZATION", "COMMD", "DEL_BIWORDS", "HASHARD", "HELP",
        "HWbrush", "HWspeed", "IMEUPDATE", "KEYWAV", "LANDINPUT",
        "PHONEDN", "PORTINPUT", "SKTHEME", "SOFTH", "USEREXP",
        "VIBRATE", "WORDUPDATE", "about", "advanced_setting", "ci_edit",
        "ciku", "general_setting", "handwriting", "hard_keyboard", "help",
        "impt1", "impt2", "impt3", "impt4", "impt5",
        "impt_contact", "login", "noti", "phrase", "shuangpin",
        "", "spedit2", "spedit6", "update", "virtual",
        "zishiying", "expt2", "expt3", "expt4", "expt5",
        "reset1", "reset2", "reset3", "reset4", "default_setting",
        "HKChooser", "CIKUBACKUPRECOVER", "CIKUSYN", "CIKULISTCLEAN", "FEEDBACK",
        "APP_RECOMMAND", "TRACEOPT1", "TRACEOPT2", "SERVICE_AGREEMENT", "UPLOAD_INFO",
        "91SYN", "plugin", "SETTINGS_BACKUP", "floatwindow", "floatwindow_custom",
        "cloud_backup", "wbmode"
    };

    /**
     * Loads the page immediately, so the activity must already be able to accept preferences when
     * this runs.
     */
    public SettingsPrefController( PreferenceActivity activity, byte type ) {
        this.activity = activity;
        pageType = type;
        mContext = activity;
        loadPreferences();
    }

    /**
     * Null-guarded wrapper so loading is skipped instead of failing when there is no host.
     */
    private final void addPreferencesFromResource(int id) {
        if (activity != null) {
            activity.addPreferencesFromResource(id);
        }
    }

    /**
     * Returns the PREF_KEYS position of key, or -1 for a null, empty or unknown key. For example,
     * "about" gives 22. "CIKULISTPREFxyz" gives 4 from the substring test, before the exact-match
     * loop runs.
     */
    private byte findKeyIndex( String key ) {
        if ( key == null || "".equals( key ) ) {
            return -1;
        }
        // dictionary list entries carry a suffix after "CIKULISTPREF"
        if ( key.contains( PREF_KEYS[4] ) ) {
            return 4;
        }
        // k is declared outside the loop so its final value tells the result: a break leaves the
        // match position, and running out leaves k == size.
        byte k;
        byte size = (byte)PREF_KEYS.length;
        final byte keyLen = (byte)key.length();
        for ( k = 0; k < size; ++k ) {
            // The length comparison is a cheap filter, so equals only runs on strings of the same
            // length.
            if ( PREF_KEYS[k] != null && keyLen == PREF_KEYS[k].length()
                    && PREF_KEYS[k].equals( key ) ) {
                break;
            }
        }
        return k < size ? (byte)k : -1;
    }

    /**
     * Returns null when the loaded XML has no preference with this key.
     */
    private final Preference findPreference(String key) {
        return activity.<Preference>findPreference(key);
    }

    /**
     * Removes the keyed preference from the root PreferenceScreen; it does nothing when there is
     * no host or no screen yet.
     */
    private final void removePreference2(String key) {
        if (activity != null && activity.getPreferenceScreen() != null ) {
            activity.getPreferenceScreen().removePreference(activity.findPreference(key));
        }
    }

    /**
     * Rebuilds the page from scratch. seekMarks supplies label pairs for the seek bars: entries
     * 0/1, 8/9, 4/5 and 2/3 go to SOFTH, CANDSIZE, HWspeed and HWbrush.
     */
    private final void loadPreferences() {
        SeekBarPref bar;
        String[] seekMarks = mContext.getResources().getStringArray(R.array.MARKS);
        // Clearing first lets update() call this again without stacking a second copy of the XML
        // onto the screen.
        clearPreferenceScreen();
        switch ( pageType ) {
            case 0:
                addPreferencesFromResource(R.xml.setr);
                // On a device with no hardware keyboard, the hard_keyboard entry is removed.
                if ( mContext.getResources().getConfiguration().keyboard
                        == Configuration.KEYBOARD_NOKEYS ) {
                    removePreference2(PREF_KEYS[28]);
                }
                // Without the core file, the handwriting entry is dropped from the main page.
                if ( !AppState.hasCoreFile() ) {
                    removePreference2(PREF_KEYS[27]);
                }
                break;
            case 1:
                addPreferencesFromResource(R.xml.setb);
                break;
            case 2:
                addPreferencesFromResource(R.xml.setv);
                bar = (SeekBarPref) findPreference( PREF_KEYS[18] );
                if ( bar != null ) {
                    bar.setParam(0, 1, 5);
                    bar.setLabel(seekMarks[0], seekMarks[1]);
                }
                // CANDWORDSIZE is enabled only when config short 28 is nonzero, boardH is positive
                // and an IME service instance exists; failing any one of the three disables it.
                if ((AppState.prefs.getShort(28) == 0) || (AppState.boardH <= 0)
                    || (AppState.imeService == null))
                    findPreference( PREF_KEYS[2] ).setEnabled(false);
                else
                    findPreference( PREF_KEYS[2] ).setEnabled(true);

                // Without an SD card, SKTHEME stays visible but disabled.
                if (!AppState.hasSDcard)
                    findPreference( PREF_KEYS[17] ).setEnabled(false);
                // The 91SYN entry is removed from this page in every case.
                removePreference2(PREF_KEYS[65]);
                break;
             case 3:
                addPreferencesFromResource(R.xml.setd);
                bar = (SeekBarPref) findPreference( PREF_KEYS[1] );
                if ( bar != null ) {
                    bar.setParam(20, 2, 4);
                    bar.setLabel(seekMarks[8], seekMarks[9] );
                }
                break;
            case 4:
                addPreferencesFromResource(R.xml.sete);
                // Exactly one of the two trace options remains: phone layouts keep TRACEOPT1,
                // other layouts keep TRACEOPT2.
                if (DeviceInfo.isPhoneLayout()) removePreference2(PREF_KEYS[62]);
                else removePreference2(PREF_KEYS[61]);
                bar = (SeekBarPref) findPreference( PREF_KEYS[11] );
                bar.setParam(1, 1, 4);
                bar.setLabel( seekMarks[4], seekMarks[5] );
                bar = (SeekBarPref) findPreference( PREF_KEYS[10]);
                bar.setParam(1, 1, 4);
                bar.setLabel( seekMarks[2], seekMarks[3] );
                break;
            case 5:
                addPreferencesFromResource(R.xml.setc);
                // Without an SD card, CIKUBACKUPRECOVER and DEL_BIWORDS are disabled.
                if ( !AppState.hasSDcard ) {
                    findPreference(PREF_KEYS[56]).setEnabled(false);
                    findPreference(PREF_KEYS[7]).setEnabled(false);
                }
                break;
            case 6:
                addPreferencesFromResource(R.xml.setu);
                // register preference change listener
                activity.findPreference("WIFI_AUTO_DOWN").setOnPreferenceChangeListener(this);
                // AUTOUP and UPFREQ_5_2 are registered only if the setu XML contains them, so
                // their changes reach onPreferenceChange.
                final Preference prefauto = activity.findPreference("AUTOUP");
                final Preference prefupfreqv2 = activity.findPreference("UPFREQ_5_2");
                if (prefauto != null) {
                    prefauto.setOnPreferenceChangeListener(this);
                }
                if (prefupfreqv2 != null) {
                    prefupfreqv2.setOnPreferenceChangeListener(this);
                }
                break;
            case 7:
                addPreferencesFromResource(R.xml.seta);
                if ( !AppState.hasSDcard ) {
                    // Positions 46 to 48 are expt2 to expt4; expt5 (49) is handled on page 11
                    // instead.
                    for ( int k = 46; k <= 48; ++k ) {
                        Preference pf = findPreference( PREF_KEYS[k] );
                        if ( pf != null ) {
                            pf.setEnabled(false);
                        }
                    }
                }
                // wbmode stays enabled only when bit 0x10 of config short 0xa8 is set.
                if ( (AppState.prefs.getShort(0xa8) & 0x10) == 0 ) {
                    findPreference( PREF_KEYS[71] ).setEnabled( false );
                }
                break;
            case 9:
                addPreferencesFromResource(R.xml.seth);
                break;
            case 11:
                addPreferencesFromResource(R.xml.setp);
                if ( !AppState.hasSDcard ) {
                    // expt5 is the only SD-dependent entry on the setp page.
                    Preference pf = findPreference( PREF_KEYS[49] );
                    if ( pf != null ) {
                        pf.setEnabled(false);
                    }
                }
                break;
            case 12:
                addPreferencesFromResource(R.xml.setc_local);
                if ( !AppState.hasSDcard ) {
                    // Without an SD card, PHONEDN, impt1 and BDPHONE are disabled.
                    findPreference(PREF_KEYS[15]).setEnabled(false);
                    findPreference(PREF_KEYS[30]).setEnabled(false);
                    findPreference(PREF_KEYS[0]).setEnabled(false);
                }
                break;
            case 15:
                addPreferencesFromResource(R.xml.setf);
                break;
            case 16:
                addPreferencesFromResource(R.xml.sety);
                break;
            default:
                // An unknown page type closes the host rather than showing an empty screen.
                if (activity != null)
                    activity.finish();
        }
    }

    /**
     * Signals the host that something was changed or launched from this page. The cast requires
     * the host to be an ImeSubConfigActivity; any other host throws ClassCastException.
     */
    private final void markSubConfigChanged() {
        ((ImeSubConfigActivity)mContext).returningFromChild = true;
    }

    /**
     * Removes every preference from the root screen; it does nothing when there is no host or no
     * screen yet.
     */
    private final void clearPreferenceScreen() {
        if (activity != null && activity.getPreferenceScreen() != null) {
            activity.getPreferenceScreen().removeAll();
        }
    }

    /**
     * Dispatches a click by key position. In-place cases set tmpIntent to null so the launch block
     * is skipped. settype >= 0 sends the intent to ImeSubConfigActivity with that page type.
     * actentry > -1 marks a launch that a sub-config page defers when auto-update is disabled.
     */
    public void handlePreferenceClick( PreferenceScreen preferenceScreen, Preference preference) {
        final String key = preference.getKey();
        // -1 in either variable means no sub-page and no deferred entry; each case overrides at
        // most what it needs.
        byte settype = -1;
        int actentry = -1;
        if (key != null) {
            byte index = findKeyIndex( key );
            Intent tmpIntent = new Intent();
            switch ( index ) {
            case 0: // BDPHONE
                tmpIntent.putExtra("type", (byte)10);
                tmpIntent.setClass(mContext, ImeUpdateActivity.class);
                break;
            case 2://候选字体大小
                // The adjustment view doubles as the positive-button listener. The dialog is
                // stored in AppState.alertDialog, replacing any earlier one.
                GearAdjustmentView ga2 = new GearAdjustmentView(mContext);
                ga2.setupForClickType(ClickIndex.CLICK_INDEX_FONTSIZE);
                AlertDialog.Builder b2 = new AlertDialog.Builder(mContext);
                b2.setView(ga2);
                b2.setTitle(R.string.candsize);
                b2.setPositiveButton(R.string.bt_confirm, ga2);
                AppState.alertDialog = b2.create();
                AppState.alertDialog.show();
                tmpIntent = null;
                break;
            case 3: // CELLMAN
                tmpIntent.setClass(mContext, ImeCellManActivity.class);
                tmpIntent.putExtra("key", 48424);
                tmpIntent.putExtra("index", (byte)1);
                markSubConfigChanged();
                actentry = 21;
                break;
            case 4: // CIKULISTPREF
                markSubConfigChanged();
                // Strips the 12-character "CIKULISTPREF" prefix to get the dictionary name, so
                // "CIKULISTPREFabc" passes "abc".
                String dictName = key.substring(12);
                ImeIntentFactory.launchAction(mContext, (byte)5, dictName);
                tmpIntent = null;
                break;
            case 5: // CLOUDOPTIMIZATION
                tmpIntent.putExtra("type", (byte)3);
                tmpIntent.setClass(mContext, ImeUpdateActivity.class);
                actentry = 8;
                break;
            case 6: //推荐给好友
                // A plain-text send intent carrying the message at index 18 of
                // AppStrings.messages; actentry 15 lets a sub-config page defer it.
                tmpIntent.setAction(Intent.ACTION_SEND);
                tmpIntent.setType("text/plain");
                tmpIntent.putExtra(Intent.EXTRA_TEXT,
                        AppStrings.messages[18]);
                Intent.createChooser(tmpIntent, mContext.getString(R.string.tofriend));
                actentry = 15;
                break;
            case 7: // DEL_BIWORDS
            case 17: // SKTHEME
            case 24: // ci_edit
                tmpIntent.putExtra("key", 48424);
                // All three keys share the extra above. For DEL_BIWORDS the intent is then
                // replaced by createUpdateIntent's result, so that extra does not carry over.
                if (index == 24) {
                    tmpIntent.setClass(mContext, ImeMyPhraseActivity.class);
                } else if (index == 17) {
                    tmpIntent.setClass(mContext, ImeThemeActivity.class);
                } else if (index == 7) {
                    // DEL_BIWORDS is deferrable (entry 14) only while AppState.postDone is false.
                    actentry = AppState.postDone ? -1 : 14;
                    tmpIntent = ImeIntentFactory.createUpdateIntent(mContext, 1, -1, false);
                }
                break;
            case 8: // HASHARD
                // Sets bit 0 of the shared settingFlags; no activity is launched.
                AppState.settingFlags |= 0x1;
                tmpIntent = null;
                break;
            case 9: // HELP
            case 60: // APP_RECOMMAND
                markSubConfigChanged();
                tmpIntent = null;
                break;
            case 12: // IMEUPDATE
                tmpIntent.putExtra("type", (byte)7);
                tmpIntent.setClass(mContext, ImeUpdateActivity.class);
                actentry = 6;
                break;
            case 13: // KEYWAV
                GearAdjustmentView ga4 = new GearAdjustmentView(mContext);
                ga4.setupForClickType(ClickIndex.CLICK_INDEX_SOUND);
                AlertDialog.Builder b4 = new AlertDialog.Builder(mContext);
                b4.setView(ga4);
                b4.setTitle(R.string.keywav);
                b4.setPositiveButton(R.string.bt_confirm, ga4);
                AppState.alertDialog = b4.create();
                AppState.alertDialog.show();
                tmpIntent = null;
                break;
            case 14: // LANDINPUT
            case 16: // PORTINPUT
                // The clicked row's title becomes the chooser's title extra.
                CharSequence str = preference.getTitle();
                tmpIntent.setClass(mContext, ImeInputChooserActivity.class);
                tmpIntent.putExtra("title", str);
                // isLand is true for LANDINPUT (14) and false for PORTINPUT (16).
                tmpIntent.putExtra("isLand", index == 14);
                break;
            case 15: // PHONEDN
                tmpIntent.putExtra("type", (byte)9);
                tmpIntent.setClass(mContext, ImeUpdateActivity.class);
                break;
            case 19: // USEREXP
                tmpIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                tmpIntent.setClass(mContext, ImeUserExperienceActivity.class);
                tmpIntent.putExtra("key", (byte)1);
                break;
            case 20: //振动
                GearAdjustmentView ga = new GearAdjustmentView(mContext);
                ga.setupForClickType(ClickIndex.CLICK_INDEX_VIBRATE);
                AlertDialog.Builder b = new AlertDialog.Builder(mContext);
                b.setView(ga);
                b.setTitle(R.string.vibrate);
                b.setPositiveButton(R.string.bt_confirm, ga);
                AppState.alertDialog = b.create();
                AppState.alertDialog.show();
                tmpIntent = null;
                break;
            case 21: // WORDUPDATE
                tmpIntent.setClass(mContext, ImeCellManActivity.class);
                tmpIntent.putExtra("fromsetting", true);
                tmpIntent.putExtra("key", 48424);
                tmpIntent.putExtra("index", (byte)0);
                actentry = 22;
                break;
            case 22: // about
                tmpIntent.setClass(mContext, ImeUserExperienceActivity.class);
                tmpIntent.putExtra("key", (byte)2);
                break;
            case 23: // advanced_setting
                settype = 7;
                break;
            case 25: // ciku
                settype = 5;
                break;
            case 26: // general_setting
                settype = 1;
                break;
            case 27: // handwriting
                settype = 4;
                break;
            case 28: // hard_keyboard
                settype = 3;
                break;
            case 29: // help
                settype = 9;
                break;
            case 30: // impt1 .. impt5
            case 31:
            case 32:
            case 33:
            case 34:
                tmpIntent.setClass(mContext, ImeUpdateActivity.class);
                tmpIntent.putExtra("type", (byte)8);
                tmpIntent.putExtra( "name", preference.getTitle() );
                // Maps impt1 to impt5 onto restype 1 to 5; for example impt3, at position 32,
                // gives 32 - 30 + 1 = 3.
                tmpIntent.putExtra( "restype", (byte)(index - 30 + 1) );
                break;
            case 35: // impt_contact
                markSubConfigChanged();
                ImeIntentFactory.launchAction(mContext, (byte)15, null);
                tmpIntent = null;
                break;
            case 37: // noti
                ((ImeMainConfigActivity)activity).skipExit = true;
                tmpIntent = null;
                break;
            case 38: // phrase
                settype = 11;
                break;
            case 39: // shuangpin
                AppState.shuangpinChanged = true;
                tmpIntent = null;
                break;
            case 41: // spedit2
                tmpIntent.setClass(mContext, ImeSpEditActivity.class);
                tmpIntent.putExtra("key", (byte)2);
                markSubConfigChanged();
                break;
            case 42: // spedit6
                // spedit6 opens the editor only if the file at sysFilePath + spFiles[3] exists.
                // Otherwise an informational dialog is shown and nothing is launched.
                File hasct = new File(AppState.sysFilePath + AppStrings.spFiles[3]);
                if (!hasct.exists()) {
                    AlertDialog.Builder simpleb = new AlertDialog.Builder( mContext );
                    simpleb.setTitle(AppState.appTitle);
                    simpleb.setMessage(AppStrings.messages[5]);
                    simpleb.setNeutralButton(R.string.bt_confirm, null);
                    AppState.alertDialog = simpleb.create();
                    AppState.alertDialog.show();
                    tmpIntent = null;
                } else {
                    tmpIntent.setClass(mContext, ImeSpEditActivity.class);
                    tmpIntent.putExtra("key", (byte)6);
                }
                break;
            case 43: // update
                settype = 6;
                break;
            case 44: // virtual
                settype = 2;
                break;
            case 45: // zishiying
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setTitle(AppState.appTitle);
                // The handler sets the checkbox to the opposite of its current state and then asks
                // for confirmation. Confirming through CheckBoxConfirmListener re-checks it and
                // sets ziShiYing to 1; the other branch's yes-listener receives the checkbox the
                // same way. The no button has no listener, so the flipped state stays.
                CheckBoxPreference cbPref= (CheckBoxPreference)preference;
                if(cbPref.isChecked()){
                    cbPref.setChecked(false);
                    alertDialog.setMessage(R.string.rec_adapt_info);
                    alertDialog.setPositiveButton(R.string.bt_yes,
                            new CheckBoxConfirmListener(this, cbPref));
                }else{
                    cbPref.setChecked(true);
                    alertDialog.setMessage(R.string.rec_adapt_clear_info);
                    alertDialog.setPositiveButton(R.string.bt_yes,
                            new CheckBoxUncheckListener(this, cbPref));
                }
                alertDialog.setNegativeButton(R.string.bt_no, null);
                AppState.alertDialog = alertDialog.create();
                AppState.alertDialog.show();
                tmpIntent = null;
                break;
            case 46: // expt2 .. expt5
            case 47:
            case 48:
            case 49:
                tmpIntent.setClass(mContext, ImeUpdateActivity.class);
                tmpIntent.putExtra("type", (byte)11);
                tmpIntent.putExtra("name", preference.getTitle());
                // expt2 to expt5 map to restype 2 to 5, matching the digit in the key; for example
                // expt4 at 48 gives 48 - 46 + 2 = 4.
                tmpIntent.putExtra("restype", (byte) (index - 46 + 2));
                break;
            case 50: // reset1 .. reset4
            case 51:
            case 52:
            case 53:
                tmpIntent.setClass(mContext, ImeUpdateActivity.class);
                tmpIntent.putExtra("type", (byte)12);
                tmpIntent.putExtra("name", preference.getTitle());
                // reset1 to reset4 map to restype 1 to 4; for example reset2 at 51 gives 2.
                tmpIntent.putExtra("restype", (byte) (index - 50 + 1));
                break;
            case 54: // default_setting
                tmpIntent.putExtra("type", (byte)13);
                tmpIntent.setClass(mContext, ImeUpdateActivity.class);
                break;
            case 55: // HKChooser
                DataResetHelper.show(mContext, null);
                tmpIntent = null;
                break;
            case 56: // CIKUBACKUPRECOVER
                settype = 12;
                break;
            case 58: // CIKULISTCLEAN
                tmpIntent.putExtra("type", (byte)14);
                tmpIntent.setClass(mContext, ImeUpdateActivity.class);
                break;
            case 59: // FEEDBACK
                tmpIntent.setClass(mContext, ImeUpdateActivity.class);
                tmpIntent.putExtra("type", (byte)15);
                actentry = 14;
                break;
            case 63: // SERVICE_AGREEMENT
                tmpIntent.setClass(mContext, ImeUserExperienceActivity.class);
                tmpIntent.putExtra("key", (byte)10);
                break;
            case 64: // UPLOAD_INFO
                tmpIntent.setClass(mContext, ImeUserExperienceActivity.class);
                tmpIntent.putExtra("key", (byte)11);
                break;
            case 66: // plugin
                DeviceInfo.initStorageDirs(mContext);
                // initStorageDirs runs first so hasSDcard reflects current storage. actentry 29 is
                // set on both branches but has no effect when tmpIntent is null.
                if (!AppState.hasSDcard) {
                    Toast.makeText(mContext, R.string.mm_nosd, Toast.LENGTH_SHORT).show();
                    tmpIntent = null;
                } else {
                    tmpIntent.setClass(mContext, ImePluginStoreActivity.class);
                }
                actentry = 29;
                break;
            case 68: // floatwindow
                settype = 15;
                break;
            case 69: // floatwindow_custom
                ImeIntentFactory.launchAction(mContext, (byte)56, null);
                tmpIntent = null;
                break;
            case 70: // cloud_backup
                settype = 16;
                break;
            default:
                tmpIntent = null;
                break;
            }
            if ( tmpIntent != null ) {
                final String title;
                // A settype overrides any class set above and sends the intent to
                // ImeSubConfigActivity, with the row title when there is one.
                if (settype >= 0) {
                    tmpIntent.setClass(mContext, ImeSubConfigActivity.class);
                    tmpIntent.putExtra("settype", settype);
                    title = (String) preference.getTitle();
                    if (title != null) {
                        tmpIntent.putExtra("title", title);
                    }
                }
                // On a sub-config page a deferrable entry is not started here when auto-update is
                // disabled. Instead, action 37 runs with the entry number as text, and the intent
                // is parked in IntentLaunchCallback on keyHandHost. Every other intent goes
                // through launchWithMenuLogo.
                if (mContext instanceof ImeSubConfigActivity) {
                    if (actentry > -1 && AppState.isAutoUpDisabled()) {
                        ImeIntentFactory.launchAction(mContext, (byte)37, "" + actentry);
                        ImeUserExperienceActivity.keyHandHost = new IntentLaunchCallback(this, tmpIntent);
                        return;
                    }
                    launchWithMenuLogo(tmpIntent);
                    return;
                }
                // The main page sets skipExit before starting the child activity.
                if (mContext instanceof ImeMainConfigActivity) {
                   ((ImeMainConfigActivity)mContext).skipExit = true;
                }
                mContext.startActivity(tmpIntent);
            }
        }
        // On any page except the main one, a click inside the screen keyed CIKULIST marks the host
        // changed, even when the clicked row has no key.
        if (pageType != 0) {
           final String keyfetch = preferenceScreen.getKey();
           if (keyfetch != null && keyfetch.equals("CIKULIST")) {
                markSubConfigChanged();
           }
        }
        // Reached by every path that does not return early; launchWithMenuLogo sets the same flag
        // on its own path.
        AppState.enableHints = true;
    }

    /**
     * Forwards the host's showMenuLogo as the menulogo extra, marks the host as returning from a
     * child, then starts the intent. It requires an ImeSubConfigActivity host.
     */
    protected final void launchWithMenuLogo(Intent intent) {
        intent.putExtra("menulogo", ((ImeSubConfigActivity)mContext).showMenuLogo);
        ((ImeSubConfigActivity)mContext).returningFromChild = true;
        mContext.startActivity(intent);
        AppState.enableHints = true;
    }

    public void onDestroy() {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String pKey = preference.getKey();
        SharedPreferences sp = AppState.getPrefs(activity);
        boolean autoUp = false;
        boolean autoUpFreq = false;
        if ("WIFI_AUTO_DOWN".equals(pKey)) {
            // Switching Wi-Fi download off asks for confirmation in a dialog that cannot be
            // dismissed without a button. The confirm listener receives the value and the
            // SharedPreferences, and the cancel listener receives the preference. Switching it on
            // takes effect at once in PrefConfig and SharedPreferences.
            boolean value = (Boolean)newValue;
            if (!value) {
                String message = activity.getString(R.string.noti_wifi_down_quit);
                WifiAutoDownListener confirmlistener =
                    new WifiAutoDownListener(this, value, sp);
                CheckBoxCheckListener cancellistener =
                    new CheckBoxCheckListener(this, preference);
                DialogHelper.createConfirmDialog(mContext, R.drawable.noti, "", message,
                        R.string.bt_confirm, confirmlistener, R.string.bt_cancel, cancellistener)
                        .setCancelable(false);
            } else {
                PrefConfig.wifiAutoDown = value;
                sp.edit().putBoolean("WIFI_AUTO_DOWN", value).commit();
            }
        } else if ("AUTOUP".equals(pKey) || "UPFREQ_5_2".equals(pKey)) {
            // Works out both auto-update settings: the one being changed comes from newValue and
            // the other from SharedPreferences. A frequency of "-1" counts as off, and the stored
            // defaults are "0" and true.
            if ("AUTOUP".equals(pKey)) {
                autoUp = (Boolean)newValue;
                String ufreq = sp.getString("UPFREQ_5_2", String.valueOf(0));
                autoUpFreq = ufreq.equals(String.valueOf(-1)) ? false : true;
            } else {
                autoUp = sp.getBoolean("AUTOUP", true);
                autoUpFreq = newValue.equals(String.valueOf(-1)) ? false : true;
            }

            // Only agreement changes the auto-import setting. For example, AUTOUP off with
            // frequency "-1" calls setAutoImport(false, false), and AUTOUP on with frequency "0"
            // calls setAutoImport(true, false). Mixed states leave it unchanged.
            if (!autoUp && !autoUpFreq) {
                AppState.setAutoImport(activity, false, false);
            } else if (autoUp && autoUpFreq) {
                AppState.setAutoImport(activity, true, false);
            }
        }
        return true;
    }

    /**
     * Reloads the whole page, then refreshes the account row under the login key if this page has
     * one.
     */
    public void update() {
        if (activity != null) {
            loadPreferences();
            AccountPref accountPref = (AccountPref) findPreference(PREF_KEYS[36]);
            if (accountPref != null) {
                accountPref.updatePreferenceAccount();
            }
        }
    }

}
