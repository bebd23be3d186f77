/*
 * Loads the input method's settings into static fields, mostly from SharedPreferences and partly
 * from AppState.prefs. A full load reads every key, falls back to defaults, and clamps or resets
 * values that are out of range or unparsable. It then hands the fuzzy pinyin flags to the engine.
 * Both full and partial loads end by working out hardInputMode from the hard-key state. A partial
 * load reuses switchFlags[3] and keyHandMode from the last full load. checkSkinRecord separately
 * sets the two skin flags from the stored skin record and the skin token file.
 */
package com.baidu;

import android.content.Context;
import android.content.SharedPreferences;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;

import java.io.File;

/**
 * Mirrors all switches and parameters configurable via settings menu.
 */
public final class PrefConfig {
	public static byte keySoundType;
	public static int typeTouchEffect;
	public static byte vibrateLevel;
	public static boolean wbpy;
	public static boolean big5; // use traditional characters
	public static boolean bhCut;
	public static boolean t9;

	/**
	 * Index 0 is emoji_on_input, 1 is emoji_on_lx, 2 is CIKUAUTOIMPORT and 3 is HASHARD. Index 3
	 * also decides whether the hard-key state is reset at the end of loadSettings.
	 */
	public static boolean switchFlags[] = new boolean[4];

	public static boolean space2Lx;

	public static int wbMode = 0;

	public static boolean mmLxMode;
	public static boolean autoAddPunc = true;
	public static boolean addSpace;
	public static boolean shuangpin;
	public static byte ziShiYing;
	public static boolean mixEnchSentence; // allow EN_CN combined
													// sentences
	public static boolean juziAndMix; // sentence and mixed both enabled
	public static boolean ziciFreq;
	/**
	 * A copy of ziciFreq taken at each full load.
	 */
	public static boolean ziciFreqCached;
	public static boolean juzi;
	public static boolean corrected; // error correction
	public static boolean kpTipShow;
	public static boolean capFirstWord; // capitalize first word
	public static byte py26ListFilter;
	public static boolean skinMatched = false; // skin match check
	public static boolean skinRecorded = false; // skin history exists

	public static byte yunShuRu;

	public static boolean extraFlag = false;

	public static boolean hasDash;
	public static int hwDashRange;

	public static byte hwLian;
	public static byte wordAssoc;
	public static boolean hintEnabled = true;

	public static boolean showHint;
	public static boolean showDragLine;
	public static boolean showPress;
	public static boolean enFindPort = true;
	public static boolean enFindLand = true;
	public static boolean enFindHard = true;

	public static byte upFreq = 0x00;

	/**
	 * Derived as twice the stored CANDSIZE plus 20, so the default of 2 gives 24.
	 */
	public static byte candSize;
	public static byte cpIdx;
	public static boolean wifiAutoDown;
	public static boolean cikuPcImport; // PC dictionary import
	public static byte mohuFlags[]; // 12 fuzzy pinyin flags
	// switches
	public static boolean softInput;
	public static boolean hardInput;
	public static boolean autoUp;
	public static boolean mmPrivate;
	public static boolean keyMask;
	public static boolean traceOpt;
	public static boolean popIcon;
	public static boolean force9Key; // force 9-key mode
	public static boolean exView;
	public static boolean arrowCtrl;

	public static byte sizeAdjust; // keyboard size adjustment

	public static byte handwriteSpeed;
	public static byte handwriteBrush;
	public static int portHwRecMode;
	public static int landHwRecMode;

	public static byte ensortMode;
	public static boolean cantoneseVoice = false;
	public static boolean spaceVoice = true;

	public static String bdtId;
	public static String skinId;

	public static byte slidingSetting;

	/**
	 * Kept between calls so that a partial load can still apply the last stored KEYHANDMODE.
	 */
	private static int keyHandMode;

	/**
	 * Set to 2 while a hard keyboard is ready; otherwise it takes keyHandMode.
	 */
	public static byte hardInputMode;

	public static int handwriteColorIdx;

	public static boolean feature32Enabled;

	// inline composing on the soft (portrait) and hard (landscape) keyboard, segment selection of
	// the composing text and the candidate list layout of the 9-key board
	public static boolean inlinePortrait;
	public static boolean inlineLandscape;
	public static boolean segmentSelect;
	public static byte listPreference;
	public static boolean trackSelection = true; // cursor moves end the commit tracking
	public static boolean brushEngineEnabled = true; // bitmap brush for handwriting strokes
	public static boolean enhanced; // enhanced word cell requested from the server
	public static boolean firstModeEnabled;
	public static boolean secondModeEnabled;

	/** Load key parameters from SharedPreferences. */
	public static final void loadSettings(Context context, boolean full) {
		// Only read by the hard-key check at the end; a partial load forces it to false.
		boolean keyWriteRate;
		if (full) {
			SharedPreferences prefs = AppState.getPrefs(context);
			// Without preferences the method returns at once, leaving every field and the hard-key
			// state as they were.
			if (prefs == null) {
				return;
			}

			mmPrivate = prefs.getBoolean("is_mm_private", true);
			wbMode = prefs.getInt("wbmode", 0);
			spaceVoice = prefs.getBoolean("spaceVoice", true);

			switchFlags[0] = prefs.getBoolean("emoji_on_input", false);
			switchFlags[1] = prefs.getBoolean("emoji_on_lx", true);
			mmLxMode = prefs.getBoolean("MMLX", false);
			ziciFreq = prefs.getBoolean("zicifreq", true);
			ziciFreqCached = ziciFreq;
			showHint = prefs.getBoolean("showhint", false);
			showDragLine = prefs.getBoolean("showdragline", false);
			showPress = prefs.getBoolean("showpress", true);
			addSpace = prefs.getBoolean("addspace", false);
			shuangpin = prefs.getBoolean("shuangpin", false);
			// The shuangpin schemes the engine is given (ImeService_EPD.resetSysState): the 26-key
			// file and, while it exists, the 9-key one, as SPPref and ImeSpEditActivity write them.
			AppState.lastInput = AppState.sysFilePath + AppStrings.spFiles[2];
			AppState.versionName = AppState.sysFilePath + AppStrings.spFiles[3];
			AppState.altShuangpin = new File(AppState.versionName).exists();
			// A positive ziShiYing survives a reload while the stored boolean is set; a stored
			// false clears it to zero.
			if (!prefs.getBoolean("zishiying", false)) {
				ziShiYing = 0;
			} else if (ziShiYing < 1) {
				ziShiYing = 1;
			}
			// The setting is stored as a string, so only the exact value "1" turns it on.
			cantoneseVoice = "1".equals(prefs
					.getString("cantonese_voice_input", "0"));
			t9 = prefs.getBoolean("T9", true);
			juzi = prefs.getBoolean("JUZI", true);
			corrected = prefs.getBoolean("CORRECTED1", true);
			kpTipShow = prefs.getBoolean("KP_TIP_SHOW", true);
			mixEnchSentence = prefs.getBoolean("MIXENCH_SENTENCE", true);
			// Sentence and mixed mode counts as on only when both switches are on.
			juziAndMix = juzi & mixEnchSentence;
			big5 = prefs.getBoolean("BIG5", false);
			bhCut = prefs.getBoolean("BHCUT", true);
			keySoundType = (byte) prefs.getInt("KEYWAV", 0);
			typeTouchEffect = prefs.getInt("TYPETOUCHEFFECT", 1);
			vibrateLevel = (byte) prefs.getInt("VIBRATE", 0);
			wbpy = prefs.getBoolean("WBPY", true);
			autoAddPunc = prefs.getBoolean("AUTO_ADD_PUNC", true);
			// Takes the first character of the stored string minus '0', so "0" gives 0. Only one
			// digit is read, so "12" would give 1.
			yunShuRu = (byte) (prefs.getString("YUNSHURU", "0").charAt(0) - 48);
			capFirstWord = prefs.getBoolean("cap_first_word", false);

			py26ListFilter = (byte) (prefs.getString("PY26LISTFILTER", "1")
					.charAt(0) - 48);

			skinId = prefs.getString("SKT1", AppStrings.DEFAULT_SKIN);
			// True only when the stored skin id equals the default skin id.
			AppState.defaultSkin = skinId.equals(AppStrings.DEFAULT_SKIN);

			bdtId = prefs.getString("BDT4", AppStrings.DEFAULT_SKIN);
			wordAssoc = (byte) (prefs.getString("wordassco", "1").charAt(0) - 48);

			space2Lx = prefs.getBoolean("SPACE2LX", false);

			switchFlags[2] = prefs.getBoolean("CIKUAUTOIMPORT", false);
			cikuPcImport = prefs.getBoolean("CIKUPCIMPORT", true);

			// pinyin fuzzy search settings
			mohuFlags = new byte[12];
			if (prefs.getBoolean("MOHU", false)) {
				// Reads keys MH0 to MH11; items 0, 1, 2, 7 and 8 default to on, the rest to off.
				for (byte i = 0; i < 12; ++i) {
					String key = "MH" + i;
					boolean defFlag = (i == 0 || i == 1 || i == 2 || i == 7 || i == 8);
					mohuFlags[i] = prefs.getBoolean(key, defFlag) ? (byte) 1
							: 0;
				}
			}

			switchFlags[3] = prefs.getBoolean("HASHARD", true);
			candSize = (byte) ((prefs.getInt("CANDSIZE", 2) << 1) + 2 * 10);

			hardInput = prefs.getBoolean("HARDINPUT", false);
			softInput = prefs.getBoolean("SOFTINPUT", false);
			ensortMode = Byte.parseByte(prefs.getString("ENSORT",
					String.valueOf(0)));

			// keyboard size adjustment
			if (AppState.isPortrait)
				sizeAdjust = AppState.prefs.getData(30);
			else
				sizeAdjust = AppState.prefs.getData(31);
			// The raw value is held to 0..8 and then shifted down by 3, giving -3..5; a stored 5
			// ends as 2.
			if (sizeAdjust < 0)
				sizeAdjust = 0;
			else if (sizeAdjust > 8)
				sizeAdjust = 8;

			sizeAdjust -= 3;
			keyMask = prefs.getBoolean("KEYMASK", false);

			force9Key = prefs.getBoolean("FORCE9D", true);
			exView = prefs.getBoolean("EXVIEW", true);
			popIcon = prefs.getBoolean("POPICON", true);

			// handwriting settings
			handwriteSpeed = (byte) prefs.getInt("HWspeed", 2);

			// A non-numeric value, or an index outside the colour palette, falls back to colour 0.
			try {
				handwriteColorIdx = Integer.parseInt(prefs.getString(
						"HWcolorIdx", "0"));
				if (handwriteColorIdx < 0
						|| handwriteColorIdx >= AppState.colorPalette.length)
					handwriteColorIdx = 0;
			} catch (NumberFormatException e) {
				handwriteColorIdx = 0;
			}

			handwriteBrush = (byte) prefs.getInt("HWbrush", 2);

			arrowCtrl = prefs.getBoolean("ARROWCTRL", false);
			// Phone layouts read TRACEOPT1 (default on); other layouts read TRACEOPT2 (default
			// off).
			if (DeviceInfo.isPhoneLayout())
				traceOpt = prefs.getBoolean("TRACEOPT1", true);
			else
				traceOpt = prefs.getBoolean("TRACEOPT2", false);

			// Only 0, 1 and 2 are accepted; anything else or an unparsable string becomes 2. The
			// landscape mode below falls back to 0 instead.
			try {
				portHwRecMode = Integer.parseInt(prefs.getString(
						"PortHWRecMode", "2"));
				if (portHwRecMode < 0 || portHwRecMode > 2)
					portHwRecMode = 2;
			} catch (NumberFormatException e) {
				portHwRecMode = 2;
			}

			try {
				landHwRecMode = Integer.parseInt(prefs.getString(
						"LandHWRecMode", "0"));
				if (landHwRecMode < 0 || landHwRecMode > 2)
					landHwRecMode = 0;
			} catch (NumberFormatException e) {
				landHwRecMode = 0;
			}

			hasDash = prefs.getBoolean("HASDASH", false);
			// The dash range is only read when dashes are on; otherwise it is 0.
			if (hasDash)
				hwDashRange = prefs.getInt("HWDashRange4_3", 8184);
			else
				hwDashRange = 0;

			hwLian = (byte) (prefs.getString("HWLIAN", "2").charAt(0) - 48);

			keyHandMode = prefs.getInt("KEYHANDMODE", 2);

			keyWriteRate = prefs.getBoolean("KEYWRIATE", false);

			autoUp = prefs.getBoolean("AUTOUP", false);

			wifiAutoDown = prefs.getBoolean("WIFI_AUTO_DOWN", true);

			feature32Enabled = AppState.prefs.getFlag(32);

			// With PHRASE off, cpIdx is 0 whatever CPIDX holds; otherwise it is parsed from CPIDX,
			// default "3".
			if (prefs.getBoolean("PHRASE", true))
				cpIdx = Byte.parseByte(prefs.getString("CPIDX", "3"));
			else
				cpIdx = 0;
			slidingSetting = (byte) (prefs.getString(
					"SLIDINGSETTING", "1").charAt(0) - 48);

			int joyStickFreq = AppState.prefs.getShort(20);
			// A non-positive value leaves both move sizes unchanged. Otherwise, e.g. 30 gives an
			// adjust size of 5 and a scroll size of 30.
			if (joyStickFreq > 0) {
				AppState.moveAdjustSize = (byte) (joyStickFreq / 6);
				AppState.moveScrollSize = (short) joyStickFreq;
			}

			String freqStr = prefs.getString("UPFREQ_5_2", String.valueOf(0));

			try {
				// Any parse failure gives 0, and the int is cut to a byte, so "300" becomes 44.
				upFreq = (byte) Integer.parseInt(freqStr);
			} catch (Exception e) {
				upFreq = 0;
			}

			enFindPort = prefs.getBoolean("EN_FIND_PORT", true);
			enFindLand = prefs.getBoolean("EN_FIND_LAND", true);
			enFindHard = prefs.getBoolean("EN_FIND_HARD", true);

			inlinePortrait = prefs.getBoolean("INLINE_PORT", false);
			inlineLandscape = prefs.getBoolean("INLINE_LAND", false);
			segmentSelect = prefs.getBoolean("SEGMENT_SELECT", false);
			listPreference = (byte) (prefs.getString("LIST_PREFERENCE", "0").charAt(0) - 48);
			trackSelection = prefs.getBoolean("TRACK_SELECTION", true);
			brushEngineEnabled = prefs.getBoolean("BRUSH_ENGINE", true);
			enhanced = prefs.getBoolean("ENHANCED", false);
			firstModeEnabled = prefs.getBoolean("FIRST_MODE", false);
			secondModeEnabled = prefs.getBoolean("SECOND_MODE", false);

			// The engine is locked while it takes the fuzzy flags, so other code that locks on it
			// sees the change whole.
			if (AppState.core != null)
				synchronized (AppState.core) {
					AppState.core.PlConfig(mohuFlags, 3);
				}
		} else {
			keyWriteRate = false;
		}

		// With the HASHARD switch off and no hard keyboard present, the hard-key mode is cleared
		// and marked not ready. This decides the branch below.
		if (!switchFlags[3] && !AppState.hardkeyPresent) {
			AppState.hardkeyMode = 0;
			AppState.hardkeyReady = false;
		}

		if (AppState.hardkeyReady) {
			hardInputMode = 2;
		} else {
			hardInputMode = (byte) keyHandMode;
			// Only when flag 1801 is set, KEYWRIATE was read true in this full load, and the hand
			// mode is 2 is data 1801 set to 2; a partial load never reaches this.
			if (AppState.prefs.getFlag(1801) && keyWriteRate
					&& hardInputMode == 2) {
				AppState.prefs.setData(1801, 2);
			}
		}

	}

	/**
	 * Resets both skin flags, then sets skinRecorded when SKT_RECORD is non-empty. skinMatched is
	 * set when the skin.token file's text equals one of the record's '|'-separated entries.
	 */
	public static void checkSkinRecord(Context context) {
		skinMatched = false;
		skinRecorded = false;
		String recordSkin = AppState.getPrefs(context).getString("SKT_RECORD", "");
		if (recordSkin != null && !recordSkin.equals("")) {
			skinRecorded = true;
			byte[] token = SysFileManager.open(AppState.sysFilePath
					+ "skin.token", false);
			// A missing or empty token file leaves skinMatched false even when a record exists.
			if (token != null && token.length > 0) {
				// The pipe is escaped because split takes a regular expression; "a|b" gives the
				// entries "a" and "b".
				String[] skinList = recordSkin.split("\\|");
				for (int i = 0; i < skinList.length; i++) {
					// The token bytes are decoded with the platform default charset and compared
					// as a whole, so the token must match an entry exactly.
					if (new String(token).equals(skinList[i])) {
						skinMatched = true;
						break;
					}
				}
			}
		}
	}

}
