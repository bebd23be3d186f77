package com.baidu.input.pub;

/**
 * The symbol bitmap (BoardSkin.getSymbolBitmap) drawn for a toolbar button, by the low byte of
 * the button id. The table maps each button to the symbol of the same number.
 */
public final class IconMap {

	public static final byte[] toolIcons = new byte[256];

	static {
		for (int i = 0; i < toolIcons.length; i++) {
			// This is an identity table: button 5 draws symbol 5. Change an entry to give a button
			// another symbol.
			toolIcons[i] = (byte) i;
		}
	}
}
