package com.baidu.input.pub;

import com.baidu.ComposingState;

/**
 * One candidate as the input engine hands it out (PlGetStr fills value, attr and mmType): its
 * text, its position in the engine's list, the engine's attribute bits, and the marks the app
 * sets itself (setFlag, hasFlag: 1 contact, 2 pinyin shown, 4 and 8 emoji, 16 to 64 fast input).
 */
public final class CoreString {

	/**
	 * Each constant is its own bit, so attr can carry several at once.
	 */
	public static final int ATTR_EMOJI = 0x1;
	public static final int ATTR_CS_EMOJI = 0x2;
	public static final int ATTR_CS_EMOJI_LX = 0x4;
	public static final int ATTR_CS_FAST_INPUT = 0x8;
	public static final int ATTR_CS_XHY = 0x10;
	public static final int ATTR_CS_ZHIDA = 0x20;
	public static final int ATTR_CONTACT = 0x40;
	public static final int ATTR_LX = 0x80;
	public static final int ATTR_SYM_LX = 0x100;
	public static final int ATTR_PHRASE = 0x200;
	public static final int ATTR_EN = 0x400;
	public static final int ATTR_GRAM_CJ = 0x800;
	public static final int ATTR_TOP_PRED = 0x1000;
	public static final int ATTR_TOP_KP = 0x2000;
	public static final int ATTR_TOP_CHCHOR = 0x4000;
	public static final int ATTR_BW_OLD_DEF = 0x8000;
	public static final int ATTR_LIST_ITEM_LOCK = 0x10000;
	public static final int ATTR_CAN_DEL = 0x20000;
	public static final int ATTR_CAN_LIMIT = 0x40000;

	public String value;
	public int index;
	public ComposingState[] chcor;
	/** The engine's attribute bits, the ATTR_ constants. */
	public int attr;
	/** The kind of a multimedia entry, 0 for an ordinary candidate. */
	public byte mmType;

	private short flag;
	private byte[] pinyin;

	/** Copies other; a null other (an empty list slot) leaves this empty. */
	public final void copy(CoreString other) {
		// Copying from a new CoreString sets every field to null or 0.
		if (other == null) {
			other = new CoreString();
		}
		value = other.value;
		index = other.index;
		// chcor and pinyin end up as the same arrays as other's, so a change through either object
		// shows in both.
		chcor = other.chcor;
		attr = other.attr;
		mmType = other.mmType;
		flag = other.flag;
		pinyin = other.pinyin;
	}

	public final void setFlag(short mark) {
		// Marks only accumulate: no member of this class clears one.
		flag |= mark;
	}

	public final boolean hasFlag(short mark) {
		return (flag & mark) != 0;
	}

	/** The pinyin of a single character; a non-null one is shown after the value (mark 2). */
	public final void setPinyin(byte[] pinyin) {
		this.pinyin = pinyin;
		// A null pinyin leaves mark 2 in place if it was set earlier.
		if (pinyin != null) {
			setFlag((short) 2);
		}
	}

	public final byte[] getPinyin() {
		return pinyin;
	}

	/** The slot holds a string. */
	public final boolean isOccupted() {
		// An empty string counts as occupying the slot, but isAvailable refuses it.
		return value != null;
	}

	/** The slot holds a string that can be shown. */
	public final boolean isAvailable() {
		return value != null && value.length() > 0;
	}

	public final byte getMultimediaType() {
		return mmType;
	}

	public final boolean isMultimedia() {
		return mmType != 0;
	}

	private boolean is(int bit) {
		// True when any of the bits in bit is set.
		return (attr & bit) != 0;
	}

	public final boolean isEmoji() {
		return is(ATTR_EMOJI);
	}

	public final boolean isCsEmoji() {
		return is(ATTR_CS_EMOJI);
	}

	public final boolean isCsEmojiLX() {
		return is(ATTR_CS_EMOJI_LX);
	}

	public final boolean isCsFastInput() {
		return is(ATTR_CS_FAST_INPUT);
	}

	public final boolean isCsXHY() {
		return is(ATTR_CS_XHY);
	}

	public final boolean isCsZhiDa() {
		return is(ATTR_CS_ZHIDA);
	}

	public final boolean isContact() {
		return is(ATTR_CONTACT);
	}

	public final boolean isLX() {
		return is(ATTR_LX);
	}

	public final boolean isSymLX() {
		return is(ATTR_SYM_LX);
	}

	public final boolean isPhrase() {
		return is(ATTR_PHRASE);
	}

	public final boolean isEn() {
		return is(ATTR_EN);
	}

	public final boolean isGramCJ() {
		return is(ATTR_GRAM_CJ);
	}

	public final boolean isTopPred() {
		return is(ATTR_TOP_PRED);
	}

	public final boolean isTopKp() {
		return is(ATTR_TOP_KP);
	}

	public final boolean isTopChChor() {
		return is(ATTR_TOP_CHCHOR);
	}

	public final boolean isBW_OldDef() {
		return is(ATTR_BW_OLD_DEF);
	}

	public final boolean isListItemLock() {
		return is(ATTR_LIST_ITEM_LOCK);
	}

	public final boolean canDel() {
		return is(ATTR_CAN_DEL);
	}

	public final boolean canLimit() {
		return is(ATTR_CAN_LIMIT);
	}
}
