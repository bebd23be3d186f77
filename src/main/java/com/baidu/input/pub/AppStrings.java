package com.baidu.input.pub;

import android.content.Context;
import android.os.Environment;

import com.baidu.input_epd.R;

/**
 * The app's texts, paths, file names and URLs, held by index. Every entry is a neutral value made
 * from its table's name and index ("paths31"); directories end with '/', the storage roots sit
 * under the device's external storage, suffixes start with '.', and every URL starts with
 * {@link #serverBase}, which points at this machine. Several names the code uses are one table
 * (the same array); each table is sized to the indexes the code uses.
 */
public class AppStrings {

	/** The one setting for the servers the app talks to: system property "ime.server". */
	public static String serverBase = System.getProperty("ime.server", "http://127.0.0.1:8080/");

	/** The id of the default skin and theme: the text of R.string.label_def once load has run. */
	public static String DEFAULT_SKIN = "DEFAULT_SKIN";
	/**
	 * Starts as the same text as DEFAULT_SKIN, and load sets both together, so the two always hold
	 * one value.
	 */
	public static String defaultId = DEFAULT_SKIN;

	/** Storage roots (7 and 8, the app's folder inside 7) and folders on it. */
	private static final int[] ROOTS = { 7, 8, 39, 89, 92, 103 };
	/** Sub folders and asset folders that the code appends names to. */
	private static final int[] DIRS = { 9, 10, 11, 21, 24, 25, 31, 32, 52, 60, 64, 69, 70, 72, 90, 101 };

	/**
	 * The names in each declaration group below share one array after fill, so a write through one
	 * name is seen through all of them.
	 */
	public static String[] paths, fileNames, filePaths, dirPaths, pathTable, pathStrings, files,
			atf, strings, values, pathNames, data;
	public static String[] messages, texts, dialogTexts, ath;
	public static String[] suffixes, fileSuffixes, fileExts, fileExtensions, suffixTable,
			extensions, ati;
	public static String[] urls, atm, netUrls, netPaths, links, urlPrefixes, urlParts, linkTexts;
	public static String[] frameworkStrings, settingValues;
	public static String[] spFiles, prefFiles;
	public static String[] userFileNames, userFiles;
	public static String[] sysFiles, appFiles, sysFileNames, dataFiles, dataFileNames,
			cacheFileNames, dictFileNames, skinNames, skinResNames, skinResFiles;
	public static String[] dateFormats, hintLabels, inputTypes, listTitles, modeLabels, typeLabels,
			typeNames, simpleLabels, fullLabels, noticeStrings, prefixes, tips, toastTexts;
	public static String progressTip, progressSuffix;

	/** Filled by their users from resources and text files. */
	public static String[] hardSymbols, hardTips, shareStrings, voiceMessages;

	static {
		fill();
	}

	/**
	 * Entry i is name followed by i: table("tips", 3) gives tips0, tips1 and tips2. A size of 0
	 * gives an empty array.
	 */
	private static String[] table(String name, int size) {
		String[] t = new String[size];
		for (int i = 0; i < size; i++) {
			t[i] = name + i;
		}
		return t;
	}

	private static final void fill() {
		String[] t = table("paths", 108);
		String root = Environment.getExternalStorageDirectory().getPath() + "/";
		// Folder entries get their '/' here. None of them is a root, so the joins below never add
		// a second slash.
		for (int i : DIRS) {
			t[i] += "/";
		}
		// The order matters. 8 is built from the finished 7, and 39, 89, 92 and 103 from the
		// finished 8, so 39 becomes root + "paths7/paths8/paths39/".
		t[7] = root + t[7] + "/";
		t[8] = t[7] + t[8] + "/";
		// This starts at 2 because ROOTS[0] and ROOTS[1] are 7 and 8, set above.
		for (int i = 2; i < ROOTS.length; i++) {
			t[ROOTS[i]] = t[8] + t[ROOTS[i]] + "/";
		}
		paths = fileNames = filePaths = dirPaths = pathTable = pathStrings = files = atf = strings
				= values = pathNames = data = cacheFileNames = t;

		messages = texts = dialogTexts = ath = table("messages", 109);
		// The word sync's result fills in '&' (the list's name) and '$' (the word count).
		messages[77] += "&$";
		// This becomes "messages78&$", with the two marks after the neutral text.
		messages[78] += "&$";

		t = table(".suffixes", 20);
		suffixes = fileSuffixes = fileExts = fileExtensions = suffixTable = extensions = ati = t;

		t = table("urls/", 68);
		for (int i = 0; i < t.length; i++) {
			t[i] = serverBase + t[i] + "?";
		}
		// 12 is a host name, not a URL: the pinyin query server reached over UDP.
		t[12] = java.net.URI.create(serverBase).getHost();
		urls = atm = netUrls = netPaths = links = urlPrefixes = urlParts = linkTexts = t;

		frameworkStrings = settingValues = table("frameworkStrings", 74);
		spFiles = prefFiles = table("spFiles", 5);
		userFileNames = userFiles = dictFileNames = table("userFileNames", 11);
		sysFiles = table("sysFiles", 50);
		appFiles = table("appFiles", 4);
		sysFileNames = table("sysFileNames", 10);
		dataFiles = table("dataFiles", 6);
		dataFileNames = table("dataFileNames", 14);
		skinNames = table("skinNames", 19);
		skinResNames = table("skinResNames", 13);
		skinResFiles = table("skinResFiles", 13);

		// Patterns for SimpleDateFormat, quoted so that they stay plain text.
		dateFormats = table("dateFormats", 14);
		for (int i = 0; i < dateFormats.length; i++) {
			// SimpleDateFormat prints text between single quotes as is, so "'dateFormats0'"
			// formats to dateFormats0 for any date.
			dateFormats[i] = "'" + dateFormats[i] + "'";
		}
		hintLabels = table("hintLabels", 5);
		inputTypes = table("inputTypes", 7);
		listTitles = table("listTitles", 3);
		modeLabels = table("modeLabels", 12);
		typeLabels = table("typeLabels", 12);
		typeNames = table("typeNames", 7);
		// Indexed by an input mode code, a byte.
		simpleLabels = table("simpleLabels", 128);
		// 128 covers every non-negative byte. A negative mode code throws
		// ArrayIndexOutOfBoundsException.
		fullLabels = table("fullLabels", 128);
		noticeStrings = table("noticeStrings", 17);
		// 13 is the notice date pattern (NotiDetailView), quoted like dateFormats.
		noticeStrings[13] = "'" + noticeStrings[13] + "'";
		prefixes = table("prefixes", 30);
		tips = table("tips", 46);
		toastTexts = table("toastTexts", 11);
		progressTip = "progressTip";
		progressSuffix = "progressSuffix";
	}

	/** Builds the tables again; texts is passed by the settings screens, which show them. */
	public static final void load(Context context, boolean texts) {
		// fill makes new arrays each time, so an array kept from before keeps its old values. The
		// storage root and serverBase are read again.
		fill();
		// The app writes and compares the text of R.string.label_def as the default skin's id.
		if (context != null) {
			DEFAULT_SKIN = defaultId = context.getString(R.string.label_def);
		}
	}

	public static final void init(Context context, boolean texts) {
		load(context, texts);
	}

	public static final void initStrings(Context context, boolean texts) {
		load(context, texts);
	}

	public static final void setEnabled(Context context, boolean texts) {
		load(context, texts);
	}

	public static final void reload(Context context) {
		load(context, true);
	}

	public static final String getText(byte index) {
		// index must be 0 to 108; a negative byte throws.
		return messages[index];
	}

	public static final String getMessage(byte index) {
		return messages[index];
	}

	public static final String format(String text, int value) {
		// Plain concatenation: format("tips3", 5) gives "tips35".
		return text + value;
	}

	/** The file name of name with suffix type (an index into suffixes). */
	public static final String resolvePath(String name, byte type) {
		// type must be 0 to 19.
		return name + suffixes[type];
	}

	public static final String resolveEntry(String name, byte type) {
		return resolvePath(name, type);
	}

	public static final String resolve(String name, byte type) {
		return resolvePath(name, type);
	}

	public static final String getFileName(String name, byte type) {
		return resolvePath(name, type);
	}

	/**
	 * Where a skin file is read: with the default skin the asset name (under the asset folder for
	 * this device's scale when res), else the file in the applied skin's folder for this
	 * orientation (its res folder when res), as ThemeApplyTask unpacks a skin.
	 */
	public static final String resolvePath(String name, boolean res) {
		if (AppState.defaultSkin) {
			return res ? SysFileManager.getScaledResPath() + name : name;
		}
		// For a portrait res file this gives sysFilePath + "paths9/" + "paths24/" + name.
		return AppState.sysFilePath + dirPaths[AppState.isPortrait ? 9 : 10] + (res ? dirPaths[24] : "") + name;
	}

	/** The suffix type a file name or link ends with, or -1. */
	public static final byte getFileType(String name) {
		// The first suffix in table order that matches wins. A null name throws
		// NullPointerException.
		for (byte i = 0; i < suffixes.length; i++) {
			if (name.endsWith(suffixes[i])) {
				return i;
			}
		}
		return -1;
	}

	public static final int getLinkType(String link) {
		return getFileType(link);
	}

	public static final int classifyUrl(String url) {
		return getFileType(url);
	}

	/**
	 * The symbol that a hardware key's text stands for in hardSymbols (read from "hardsym" as key,
	 * symbol pairs), or the text itself.
	 */
	public static final String translate(String key) {
		if (hardSymbols != null) {
			// The test i + 1 < length skips an unpaired last entry. The first pair with a matching
			// key wins.
			for (int i = 0; i + 1 < hardSymbols.length; i += 2) {
				if (key.equals(hardSymbols[i])) {
					return hardSymbols[i + 1];
				}
			}
		}
		return key;
	}
}
