/*
 * Parses a bottom-bar entry. The constructor first inherits mode and layoutName from the current
 * skin's bottom bar, so readField only overrides the fields present. init loads the layout only
 * when a name is known.
 */
package com.baidu;

public final class SkinConfig extends TextParser {
	private String layoutName;
	public byte mode;
	public LayoutSkin layout;
	public SkinConfig() {
		if (BoardSkin.currentSkin == null) return;
		SkinConfig scrn = BoardSkin.currentSkin.bottomBar;
		if (scrn == null) return;
		mode = scrn.mode;
		layoutName = scrn.layoutName;
	}
	public final void readField(int key, byte[] data, int r) {
		switch (key) {
		case 0x3E:
			layoutName = new String(data, 0, r);
			break;
		case 0x04:
			mode = (byte) parseUnsigned(data, r);
			break;
		}
	}
	public final void init() {
		if (layoutName != null) {
			layout = LayoutSkin.load(layoutName);
			layout.init();
		}
	}
}
