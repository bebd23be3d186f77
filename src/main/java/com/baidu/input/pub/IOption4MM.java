/*
 * Named short constants for the multimedia log options; as interface fields they are implicitly
 * public static final.
 */
package com.baidu.input.pub;

public interface IOption4MM {
	short MM_VERNAME = 0;

	/**
	 * Apart from MM_VERNAME at 0, the values cover every even number from 8 to MM_LOG_END at 98
	 * exactly once. They are declared out of numeric order, for example MM_LOG_PT_COL 18 before
	 * MM_LOG_PT_SIZE 16.
	 */
	short MM_LOG_HW_COL = 8;
	short MM_LOG_GRA_PSIZE = 10;
	short MM_LOG_GRA_PCOL = 12;
	short MM_LOG_GRA_ESIZE = 14;
	short MM_LOG_PT_COL = 18;
	short MM_LOG_PT_SIZE = 16;

	short MM_LOG_LOCATE = 20;

	short MM_LOG_PICTURE = 34;

	short MM_LOG_RECORD = 48;

	short MM_LOG_WRITE = 54;

	short MM_LOG_GRAFFITI = 60;

	short MM_LOG_QRCODE = 66;

	short MM_LOG_PT_GU = 74;
	short MM_LOG_GRA_GU = 76;
	short MM_LOG_HW_GU = 72;
	short MM_LOG_BLESS = 78;
	short MM_LOG_BLESS_SHARE = 80;
	short MM_LOG_HELP_BLESS = 82;
	short MM_LOG_DIY_ALBUM = 86;
	short MM_LOG_DIY_CAMERA = 84;
	short MM_LOG_DIY_SHARE = 88;
	short MM_LOG_DIY_BACKTEMP = 90;
	short MM_LOG_DIY_BACKINPUT = 92;
	short MM_LOG_DIY_NETON = 96;
	short MM_LOG_DIY_NETOFF = 94;
	short MM_LOG_END = 98;

	short MM_LOG_GRAFFITI_INSERT = 62;
	short MM_LOG_GRAFFITI_SHARE = 64;

	short MM_LOG_QRCODE_INSERT = 68;
	short MM_LOG_QRCODE_SHARE = 70;

	/**
	 * Sub-entries follow their base value in steps of 2: MM_LOG_LOCATE is 20, then CURRENT 22,
	 * CURRENT_INSERT 24 and CURRENT_SHARE 26.
	 */
	short MM_LOG_LOCATE_CURRENT = 22;
	short MM_LOG_LOCATE_CURRENT_INSERT = 24;
	short MM_LOG_LOCATE_CURRENT_SHARE = 26;

	short MM_LOG_LOCATE_SEARCH = 28;
	short MM_LOG_LOCATE_SEARCH_INSERT = 30;
	short MM_LOG_LOCATE_SEARCH_SHARE = 32;

	short MM_LOG_PICTURE_CAPTURE = 36;
	short MM_LOG_PICTURE_CAPTURE_INSERT = 38;
	short MM_LOG_PICTURE_CAPTURE_SHARE = 40;

	short MM_LOG_PICTURE_PICK = 42;
	short MM_LOG_PICTURE_PICK_INSERT =44;
	short MM_LOG_PICTURE_PICK_SHARE = 46;

	short MM_LOG_RECORD_INSERT = 50;
	short MM_LOG_RECORD_SHARE = 52;

	short MM_LOG_WRITE_INSERT = 56;
	short MM_LOG_WRITE_SHARE = 58;
}
