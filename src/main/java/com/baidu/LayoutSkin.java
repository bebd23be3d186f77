/*
 * Loads a layout resource and fills it through the KeyMapBase parse callbacks. onSection creates a
 * LayoutPart at curIndex for each item section, and onValue routes each value by section id and
 * key into a header field or into the current part. Item sections must follow the value that sets
 * itemCount, because the part array is sized when the first item section arrives. After parsing,
 * init gives parts their defaults, and only then is scale usable.
 */
package com.baidu;

import com.baidu.input.pub.AppStrings;

public final class LayoutSkin extends KeyMapBase {
	public short itemCount;
	private LayoutPart[] items;
	public short[] valuesA = null;
	public short[] valuesB = null;
	public short originX, originY;
	public short padLeft, padRight;
	public short marginTop;
	public static final LayoutSkin load(String path) {
		LayoutSkin layout = new LayoutSkin();
		byte[] binary = BoardSkin.loadResource(AppStrings.resolvePath(path, false), (byte) 9);
		layout.parse(binary, true);
		return layout;
	}
	/**
	 * Compound assignment narrows back to int, truncating toward zero. For example, 15 × 1.5 gives
	 * 22.
	 */
	public final void scale(float z) {
		if (items == null) return;
		for (LayoutPart item : items) {
			if (item != null) {
				item.offsets[0] *= z;
				item.offsets[1] *= z;
				item.dimensions[0] *= z;
				item.dimensions[1] *= z;
				item.paddings[0] *= z;
				item.paddings[1] *= z;
				item.paddings[2] *= z;
				item.paddings[3] *= z;
			}
		}
	}
	@Override
	protected final void onSection(int home) {
		switch (home) {
		case 0x49434F:
			// One extra slot is allocated because getItem accepts only indices 1..itemCount. If
			// itemCount is still 0, the array has a single slot and getItem returns null.
			if (items == null) items = new LayoutPart[Math.max(itemCount, 0) + 1];
			LayoutPart part = new LayoutPart();
			if (curIndex >= 0 && curIndex < items.length) items[curIndex] = part;
			break;
		}
	}

	public final LayoutPart getItem(int index) {
		return items == null || index <= 0 || index > itemCount ? null : items[index];
	}

	@Override
	protected final void onValue(int home, int key, int value) {
		short parsed;
		switch (home) {
		case 0x424152:
			switch (key) {
			case 0x4D:
				padLeft = (short) parseDecimal(value);
				break;
			case 0x4E:
				padRight = (short) parseDecimal(value);
				break;
			case 0x34:
				marginTop = (short) parseDecimal(value);
				break;
			}
			break;
		case 0x445241:
			// Both arrays are allocated on the first value of this section. Keys 0x51–0x55 fill
			// valuesA[0..4] and keys 0x56–0x5A fill valuesB[0..4].
			if (valuesA == null) {
				valuesA = new short[5];
				valuesB = new short[5];
			}
			parsed = (short) parseDecimal(value);
			switch (key) {
			case 0x51:
				valuesA[0] = parsed;
				break;
			case 0x52:
				valuesA[1] = parsed;
				break;
			case 0x53:
				valuesA[2] = parsed;
				break;
			case 0x54:
				valuesA[3] = parsed;
				break;
			case 0x55:
				valuesA[4] = parsed;
				break;
			case 0x56:
				valuesB[0] = parsed;
				break;
			case 0x57:
				valuesB[1] = parsed;
				break;
			case 0x58:
				valuesB[2] = parsed;
				break;
			case 0x59:
				valuesB[3] = parsed;
				break;
			case 0x5A:
				valuesB[4] = parsed;
				break;
			}
			break;
		case 0x474C4F:
			switch (key) {
			case 0x1F:
				itemCount = (short) parseDecimal(value);
			}
			break;
		case 0x48494E:
			switch (key) {
			case 0x4D:
				originX = (short) parseDecimal(value);
				break;
			case 0x4E:
				originY = (short) parseDecimal(value);
				break;
			}
			break;
		case 0x49434F:
			// Values whose part slot was never created are dropped.
			if (items != null && curIndex >= 0 && curIndex < items.length && items[curIndex] != null)
				items[curIndex].readField(key, token, value);
			break;
		}
	}
	public final void init() {
		if (items != null) {
			for (LayoutPart item : items) {
				if (item != null) item.init();
			}
		}
	}
}
