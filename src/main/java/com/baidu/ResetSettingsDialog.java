/*
 * Asks the user to confirm a reset of the input settings. The positive button runs reset, and
 * shouldFinish returns true for every button. reset restores the defaults of AppState.prefs, sets
 * three flags and saves them, and sets configMode to 2. It then writes a fixed set of default
 * values into the SharedPreferences and resets the floating-window settings. It also logs out a
 * logged-in account, commits, and only then sets settingsReset.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.baidu.input.ime.front.floatwindow.FloatSettings;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.R;

/**
 * Confirm Resetting Preferences
 */
public final class ResetSettingsDialog extends UpdateDialogBase {
	public ResetSettingsDialog( Context context ){
		super( context );
		// Confirm goes in the first button slot and cancel in the last, with the middle slot 0.
		showAlert( AppStrings.dialogTexts[42], AppStrings.dialogTexts[86], null, R.string.bt_confirm, 0, R.string.bt_cancel );
	}
	private final void reset(){
		SharedPreferences pref = AppState.getPrefs( context );
		// When getPrefs returns null nothing is reset, including the AppState.prefs defaults.
		if( pref != null ){
			AppState.prefs.resetDefaults();
			AppState.prefs.setFlag( 32, false );
			AppState.prefs.setFlag( 1937, false );
			AppState.prefs.setFlag( 1839, true );
			// The app-level prefs are saved before any SharedPreferences key is written.
			AppState.prefs.save( true );
			AppState.configMode = 2;
			// None of these keys takes effect until the commit near the end, so an exception
			// before it leaves them all unchanged.
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean( "MOHU", false );
			editor.putBoolean( "CORRECTED1", true );
			editor.putBoolean( "KP_TIP_SHOW", true );
			editor.putBoolean( "JUZI", true );
			editor.putBoolean( "MIXENCH_SENTENCE", true );
			editor.putString( "YUNSHURU", "0" );
			editor.putString( "GBK", "2" );
			editor.putString( "wordassco", "1" );
			editor.putBoolean( "emoji_on_input", false );
			editor.putBoolean( "emoji_on_lx", true );
			editor.putBoolean( "zicifreq", true );
			editor.putBoolean( "BHCUT", true );
			editor.putBoolean( "BIG5", false );
			editor.putBoolean( "WBPY", true);
			editor.putBoolean( "T9", true);
			editor.putBoolean( "addspace", false );
			editor.putBoolean( "cap_first_word", false);
			editor.putString( "ENSORT", "0" );
			editor.putString( "PY26LISTFILTER", "1" );
			editor.putBoolean( "spaceVoice" , true );
			editor.putBoolean( "MMLX", false );
			editor.putBoolean( "POPICON", true );
			editor.putString( "SLIDINGSETTING", "1" );
			editor.putBoolean( "showpress", true );
			editor.putBoolean( "showdragline", false );
			editor.putBoolean( "showhint", false );
			editor.putBoolean( "SOFTINPUT", false );
			editor.putInt( "TYPETOUCHEFFECT", 1 );
			editor.putInt( "VIBRATE", 0 );
			editor.putInt( "KEYWAV", 0 );
			editor.putBoolean("SPACE2LX", false );
			editor.putBoolean( "KEYMASK", false );
			editor.putBoolean( "FORCE9D", true );
			editor.putBoolean( "EXVIEW", true );
			editor.putInt( "HWspeed", 2 );
			editor.putString( "HWcolorIdx", "0" );
			editor.putInt( "HWbrush", 2 );
			editor.putBoolean( "HASDASH", false );
			editor.putBoolean( "TRACEOPT1", true );
			editor.putBoolean( "TRACEOPT2", false );
			editor.putInt( "KEYHANDMODE", 2 );
			editor.putBoolean( "ARROWCTRL" ,false );
			editor.putInt( "HWDashRange4_3", 8191 );
			editor.putString( "HWLIAN", "2" );
			editor.putString( "LandHWRecMode", "0" );
			editor.putString( "PortHWRecMode", "2" );
			editor.putBoolean( "CIKUAUTOIMPORT", false );
			editor.putBoolean( "CIKUPCIMPORT", true );
			editor.putBoolean( "AUTOUP", false );
			editor.putString( "UPFREQ_5_2", String.valueOf( 0 ) );
			editor.putBoolean( "WIFI_AUTO_DOWN", true );
			// The floating-window reset runs immediately and is not part of this editor's commit.
			FloatSettings.getInstance( context ).resetPreferences();
			editor.putBoolean( "PHRASE", true );
			editor.putString( "CPIDX", "3" );
			editor.putBoolean( "shuangpin", false );
			editor.putBoolean( "zishiying", false );
			editor.putString( "cantonese_voice_input", "0" );
			editor.putInt( "wbmode", 0 );
			editor.putInt( "SP10PrefIndex", 0 );
			editor.putInt( "SPPrefIndex", -1 );
			editor.putBoolean( "HASHARD", true );
			editor.putInt( "CANDSIZE", 2 );
			// The default label comes from resources, so it follows the device locale.
			editor.putString( "BDT4", context.getString( R.string.label_def ) );
			editor.putBoolean( "HARDINPUT", false );
			editor.putBoolean( "is_mm_private" , true );
			editor.putBoolean( "AUTO_ADD_PUNC", true );
			//log out
			if( AppState.accountManager != null && AppState.accountManager.isLogin() ){
				AppState.accountManager.logout();
			}
			editor.putBoolean( "EN_FIND_PORT", true );
			editor.putBoolean( "EN_FIND_LAND", true );
			editor.putBoolean( "EN_FIND_HARD", true );
			// commit writes synchronously, so the stored values are in place before settingsReset
			// is raised.
			editor.commit();
			AppState.settingsReset = true;
		}
	}
	@Override
	protected boolean shouldFinish( int which ){
		// Other buttons skip the reset but still close the dialog.
		if( which == DialogInterface.BUTTON_POSITIVE ){
			reset();
		}
		return true;
	}
}
