package com.baidu.input.pub;

import android.content.Context;

import com.baidu.input.plugin.PIAbsOption;

/**
 * The settings store: settings bytes addressed by offset (flags, bytes, shorts and longs, see
 * PIAbsOption) and a second block of 16-bit usage counters, kept in one file under
 * AppState.sysFilePath with the app version and the interface language they belong to. The
 * settings block runs to offset 2517, the counters to 495.
 */
public final class PrefStore extends PIAbsOption {

	/**
	 * File layout: 2518 settings bytes, then 496 counter bytes, then a 4-byte little-endian
	 * version at 3014, then the UTF-8 language tag to the end.
	 */
	private static final int DATA_SIZE = 2518;
	private static final int COUNT_SIZE = 496;

	/** Settings ids 257 to 1470: 14 key layouts, 88 bytes apart, 70 key counters each. */
	private static final int KEY_BASE = 256;
	/**
	 * Layout n's counters start at 256 + (n - 1) * 88 + 1. Layout 1 runs from 257 to 326 and
	 * layout 14 from 1401 to 1470.
	 */
	private static final int KEY_GROUP = 88;
	private static final int KEY_COUNT = 70;

	/** The short whose bits mark the input types whose data is installed, a bit a type. */
	private static final int TYPE_STATE = 168;
	/** Each type's bit: wubi (3) has 0x10 and bihua (4) 0x08, as InputTypeRow sets them. */
	private static final int[] TYPE_BITS = { 1, 2, 4, 0x10, 8, 0x20, 0x40 };

	private byte[] counts;
	private int version;
	private String language;

	/**
	 * Loads the store from its file; with fresh, or when the file is missing or too short, the
	 * settings start at their defaults (setDefaults) and the counters at 0.
	 */
	public PrefStore(boolean fresh) {
		filepath = AppState.sysFilePath + AppStrings.fileNames[0];
		data = new byte[DATA_SIZE];
		counts = new byte[COUNT_SIZE];
		byte[] saved = fresh ? null : SysFileManager.open(filepath, false);
		int end = DATA_SIZE + COUNT_SIZE;
		// A file shorter than 3018 bytes counts as missing. Whatever follows the version is the
		// language, so no tag bytes give an empty string.
		if (saved != null && saved.length >= end + 4) {
			System.arraycopy(saved, 0, data, 0, DATA_SIZE);
			System.arraycopy(saved, DATA_SIZE, counts, 0, COUNT_SIZE);
			version = (saved[end] & 0xff) | (saved[end + 1] & 0xff) << 8
					| (saved[end + 2] & 0xff) << 16 | (saved[end + 3] & 0xff) << 24;
			try {
				// A failed decode leaves language null, and save then writes no tag.
				language = new String(saved, end + 4, saved.length - end - 4, PIAbsGlobal.ENC_UTF8);
			} catch (Exception e) {
			}
		} else {
			setDefaults();
		}
	}

	/**
	 * A fresh install's settings: pinyin and English, the built-in types, installed and chosen on
	 * both pages (the pair ModeState.loadKeyBits falls back to) on the layout a new ModeState
	 * starts with (variant 2, bit 0); pinyin as every keyboard's default (group 32, mode 33), as
	 * the first-run guide stores it; the default candidate text size (ThemeDetailHandler) and
	 * keyboard height level.
	 */
	private void setDefaults() {
		// Pinyin and English, bits 1 and 2.
		setShort(TYPE_STATE, TYPE_BITS[0] | TYPE_BITS[1]);
		// Sets slots 0 and 1 on both pages: 128/129 and 134/135.
		for (int page = 128; page <= 134; page += 6) {
			data[page] = data[page + 1] = 17;
		}
		// Boards start at 156, 160 and 164, with the group at +0 and the mode at +2.
		for (int board = 156; board <= 164; board += 4) {
			data[board] = 32;
			data[board + 2] = 33;
		}
		data[26] = 1;
		// Both height settings start at the same level, 3.
		data[30] = data[31] = (byte) defaultHeightLevel(0);
	}

	/**
	 * Writes the file when forceSave is set or more than SAVE_BUFFER bytes changed since the last
	 * write.
	 */
	@Override
	public final void save(boolean forceSave) {
		// bufferSize counts the bytes changed since the last write; forceSave writes even when
		// nothing changed.
		if (forceSave || bufferSize > SAVE_BUFFER) {
			bufferSize = 0;
			byte[] lang = new byte[0];
			try {
				if (language != null) {
					lang = language.getBytes(PIAbsGlobal.ENC_UTF8);
				}
			} catch (Exception e) {
			}
			int end = DATA_SIZE + COUNT_SIZE;
			// This is the layout the constructor reads, so a file written here passes its length
			// check.
			byte[] out = new byte[end + 4 + lang.length];
			System.arraycopy(data, 0, out, 0, DATA_SIZE);
			System.arraycopy(counts, 0, out, DATA_SIZE, COUNT_SIZE);
			for (int i = 0; i < 4; i++) {
				out[end + i] = (byte) (version >> (8 * i));
			}
			System.arraycopy(lang, 0, out, end + 4, lang.length);
			SysFileManager.save(filepath, out);
		}
	}

	/**
	 * Starts the store for this app version: a version other than the stored one clears the usage
	 * counters. The version number is read by parseVersion, two digits a part.
	 */
	public final void init(String verName, Context context) {
		// Four parts stay below 100000000 and fit in an int. A cast from double above
		// Integer.MAX_VALUE gives Integer.MAX_VALUE.
		int ver = (int) parseVersion(verName);
		// Any change of version, up or down, clears the counters; the settings stay.
		if (ver != version) {
			resetCounters();
			version = ver;
			save(true);
		}
	}

	/**
	 * Each of up to four parts takes two digits, so that "5.2.1" gives 5020100 and versions of
	 * any number of parts compare as numbers: "1.0" is above "0.9.0".
	 */
	public final double parseVersion(String verName) {
		double ver = 0;
		int part = 0, parts = 1;
		if (verName != null) {
			for (int i = 0, len = verName.length(); i < len; i++) {
				char c = verName.charAt(i);
				// Other characters are skipped, so "5.2.1-beta" reads as 5020100. A part above 99
				// carries into the one before: "1.100" gives 2000000, as "2.0" does.
				if (c >= '0' && c <= '9') {
					part = part * 10 + (c - '0');
				} else if (c == '.') {
					ver = ver * 100 + part;
					part = 0;
					parts++;
				}
			}
		}
		// Shorter versions are padded to four parts: "5.2" gives 502, then 5020000.
		for (ver = ver * 100 + part; parts < 4; parts++) {
			ver *= 100;
		}
		return ver;
	}

	// COUNTERS
	public final int getCount(short location) {
		// Each counter is two bytes, low byte first. location must be 0 to 494.
		return (counts[location] & 0xff) | ((counts[location + 1] & 0xff) << 8);
	}

	public final int getValue(short location) {
		return getCount(location);
	}

	public final void setValue(short location, int value) {
		// Only the low 16 bits are stored; capping happens in addValue.
		counts[location] = (byte) value;
		counts[location + 1] = (byte) (value >> 8);
		bufferSize += 2;
	}

	/** Counters stop at 65535 instead of wrapping. */
	public final void addValue(short location, int amount) {
		int value = getCount(location) + amount;
		// 65530 plus 10 stores 65535.
		setValue(location, value > 0xffff ? 0xffff : value);
	}

	public final void addCountWithValue(short location, int amount) {
		addValue(location, amount);
	}

	public final void addCount(short location) {
		addValue(location, 1);
	}

	public final void resetCounters() {
		for (int i = 0; i < COUNT_SIZE; i++) {
			counts[i] = 0;
		}
		// Marks all 496 bytes as changed toward SAVE_BUFFER.
		bufferSize += COUNT_SIZE;
	}

	/** Every setting goes back to its default (setDefaults) or 0; the usage counters stay. */
	public final void resetDefaults() {
		for (int i = 0; i < DATA_SIZE; i++) {
			data[i] = 0;
		}
		setDefaults();
		bufferSize += DATA_SIZE;
	}

	/**
	 * Counts one key of a layout: layouts 1 to 14, keys 0 to 69, as the usage report reads them.
	 * Others are not counted.
	 */
	public final void recordKey(int layout, int key) {
		if (layout >= 1 && layout <= 14 && key >= 0 && key < KEY_COUNT) {
			// Layout 1, key 0 is setting 257, and layout 14, key 69 is 1470.
			addByte(KEY_BASE + (layout - 1) * KEY_GROUP + 1 + key);
		}
	}

	/** Text form of a counter, as the usage report sends it. */
	public final String getValueText(short location) {
		return String.valueOf(getCount(location));
	}

	/**
	 * Offset of input type slot i within a page of type settings (128 portrait, 134 landscape):
	 * types 0 to 4, then slot 7, the order flag, at 5 (133 and 139, which KeyMapper.updateSlotFlags
	 * sets and the input chooser clears), and types 5 and 6 past both pages.
	 */
	public static final int typeOffset(int i) {
		// typeOffset(7) is 5, and types 5 and 6 give 12 and 13. On page 128 those are 140 and 141,
		// past the landscape page at 134 to 139.
		return i < 5 ? i : i == 7 ? 5 : i + 7;
	}

	public final boolean isTypeInstalled(byte type) {
		// type must be 0 to 6; any other value throws ArrayIndexOutOfBoundsException.
		return (getShort(TYPE_STATE) & TYPE_BITS[type]) != 0;
	}

	public final boolean isSlotAllowed(byte type) {
		return isTypeInstalled(type);
	}

	/** Number of input types whose data is installed. */
	public final int getModeCount() {
		// Only the low seven bits are counted, one for each entry of TYPE_BITS.
		return Integer.bitCount(getShort(TYPE_STATE) & 0x7f);
	}

	/** Keeps the interface language tag (AppState.getLangTag) with the stored settings. */
	public final void applyLanguage(String tag) {
		// A null tag is ignored, and an unchanged tag does not count as a change.
		if (tag != null && !tag.equals(language)) {
			language = tag;
			bufferSize++;
		}
	}

	/**
	 * The keyboard height level (0 to 8, settings 30 and 31) that a fresh install starts from: the
	 * level PrefConfig turns into size step 0, the unscaled keyboard. The screen's height to width
	 * ratio leaves it unchanged, as the steps scale portrait and landscape boards alike.
	 */
	public final int defaultHeightLevel(float ratio) {
		return 3;
	}
}
