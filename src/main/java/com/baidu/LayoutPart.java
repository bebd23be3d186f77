/*
 * Holds one layout item's geometry, flags and index pairs, filled field by field through readField
 * as records are parsed. init gives defaults to any arrays that were never read, so that scaling
 * can later use them. getActiveValue and isVisible then read global AppState flags to choose a
 * value and to decide whether the item shows.
 */
package com.baidu;

import java.io.UnsupportedEncodingException;

import com.baidu.input.pub.AppState;

public final class LayoutPart extends TextParser {
	public int[] offsets;
	public int[] dimensions;
	public int[] paddings;
	public int count, width, height;
	private short[] indices = null;
	public boolean hasIndices = false;
	public byte modeMask = 1;
	public int flags;
	public String name;
	public void readField(int key, byte[] data, int r) {
		switch (key) {
		case 0x05:
			dimensions = parseIntList(data, r, 2);
			break;
		case 0x06:
			width = parseUnsigned(data, r);
			break;
		case 0x07:
			height = parseUnsigned(data, r);
			break;
		case 0x0B:
			offsets = parseSignedList(data, r, 2);
			break;
		case 0x2A:
			paddings = parseSignedList(data, r, 4);
			break;
		case 0x2D:
			parseIndices(data, r);
			hasIndices = indices != null;
			break;
		case 0x3D:
			count = parseUnsigned(data, r);
			break;
		case 0x40:
			flags = parseCharCode(data, r);
			if (flags == 0x10000) {
				try {
					// The name is taken from the raw bytes only when the parsed char code is
					// 0x10000.
					name = new String(data, 0, r, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					name = null;
				}
			}
			break;
		case 0x41:
			modeMask = (byte) parseUnsigned(data, r);
			break;
		}
	}

	/**
	 * Must run before LayoutSkin.scale, which indexes all three arrays.
	 */
	public final void init() {
		if (offsets == null) offsets = new int[2];
		if (dimensions == null) dimensions = new int[2];
		if (paddings == null) paddings = new int[4];
	}
	// reads pairs written as "a_b|c_d..." into a flat array
	private final void parseIndices(byte[] data, int r) {
		// Sizes the array at two entries per '_'. Digits accumulate as decimal, '_' and '|' store
		// the value and advance, and other bytes are ignored. For example, "3_7|5_9" gives [3, 7,
		// 5, 9].
		int segCount = 0;
		for (int i = 0; i < r; i++) {
			if (data[i] == '_') segCount++;
		}
		indices = new short[segCount << 1];
		int k = 0;
		short acc = 0;
		for (int i = 0; i < r; i++) {
			byte cur = data[i];
			if (cur >= '0' && data[i] <= '9')
			acc = (short) ((short) (10 * acc) + (short) (cur & 0xf));
			else if (cur == '_') {
			if (k < indices.length) indices[k] = acc;
			k++;
			acc = 0;
			}
			else if (cur == '|') {
			if (k < indices.length) indices[k] = acc;
			k++;
			acc = 0;
			}
		}
		// A trailing 0 is not written, but the slot already holds 0.
		if (acc > 0 && k < indices.length) indices[k] = acc;
	}
	private static boolean isStateSet(int index) {
		return index >= 0 && index < AppState.configFlags.length && AppState.configFlags[index];
	}
	/**
	 * Pairs are read as (config flag index, value), and the first pair whose flag is set wins.
	 * Returns 0 when none is set or the index is out of range.
	 */
	public final short getActiveValue() {
		if (indices.length != 2) {
			for (int i = 0, len = indices.length; i < len; i += 2) {
				if (isStateSet(indices[i])) return indices[i + 1];
			}
			return 0;
		} else if (isStateSet(indices[0])) return indices[1];
		else return 0;
	}

	public final boolean isVisible() {
		// Bit 2 applies in the alternate mask mode and bit 1 otherwise, so the default of 1 shows
		// the item only in normal mode.
		return ((AppState.altMaskMode||AppState.altMaskOverride)? (modeMask & 2) : (modeMask & 1)) > 0;
	}

	public final String getName() {
		return name;
	}
}
