/*
 * Holds shared constants for the input method's plugins: package and class names, activity and
 * intent keys, request codes, multimedia types, error codes and result kinds. Every member is
 * static and final, so callers read the values without creating an instance.
 */
package com.baidu.input.plugin;

public class PIConsts {

	// EDITTYPE
	public static final short EDITTYPE_MM = 0X0F00;

	public static final int UID_APP = 48424;

	// IME PLUGIN INFO
	// class name
	public static final String IME_ACCOUNT_ACTIVITY_CLASS_NAME = "com.baidu.input.ImeAccountActivity";
	/**
	 * Broadcast actions match by exact string, so changing this value means changing every
	 * receiver that listens for it.
	 */
	public static final String BROADCAST_ENTRY_LAUNCHER = "com.baidu.input.entry.launcer";
	public static final String IME_USER_EXPERIENCE_ACTIVITY_CLASS_NAME = "com.baidu.input.ImeUserExperienceActivity";

	// attribute
	public static final String IME_PACKAGE_NAME = "com.baidu.input";
	public static final int WX_SESSION_INPUT_TYPE = 180289;

	// plugin apk name
	public static final String IME_PLUGIN_PACKAGE_NAME_RECORD = "com.baidu.input.plugin.kit.record";
	/**
	 * The plugin package names share the com.baidu.input.plugin.kit prefix and differ only in the
	 * last segment.
	 */
	public static final String IME_PLUGIN_PACKAGE_NAME_LOCATE = "com.baidu.input.plugin.kit.locate";
	public static final String IME_PLUGIN_PACKAGE_NAME_QRCODE = "com.baidu.input.plugin.kit.qrcode";
	public static final String IME_PLUGIN_PACKAGE_NAME_PICTURE = "com.baidu.input.plugin.kit.picture";
	public static final String IME_PLUGIN_PACKAGE_NAME_EMOJI_DIY = "com.baidu.input.plugin.kit.emojidiy";
	public static final String IME_PLUGIN_PACKAGE_NAME_WRITE = "com.baidu.input.plugin.kit.write";
	public static final String IME_PLUGIN_PACKAGE_NAME_GRAFFITI = "com.baidu.input.plugin.kit.graffiti";
	public static final String IME_PLUGIN_PACKAGE_NAME_OFFLINE_VOICEREC = "com.baidu.input.plugin.kit.offlinevoicerec";
	/**
	 * Begins with a dot, the Android form of a class name relative to its package, so a package
	 * name must be put before it.
	 */
	public static final String WX_CLASS_NAME=".ui.chatting.ChattingUI";
	

	// ACTIVITY KEY
	// ONLY ENTER
	public static final String ACTIVITY_KEY_FROM_EMOJI_BOARD = "from_emoji_board";
	// IN ARGS
	public static final String ACTIVITY_KEY_EMOJIDIY_FROM_WEBVIEW = "from_webview";
	/**
	 * Keys for extras passed into the emoji DIY activity; sender and reader must use the same
	 * strings.
	 */
	public static final String ACTIVITY_KEY_EMOJIDIY_TEMPLATE_ID = "template_id";
	public static final String ACTIVITY_KEY_EMOJIDIY_TEMPLATE_URL = "template_url";
	public static final String ACTIVITY_KEY_EMOJIDIY_FROM_TYPE = "from_type";
	public static final String ACTIVITY_KEY_EMOJIDIY_SMS_CONTENT = "sms_content";

	public static final String INTENT_KEY_STAY_TXT="wx_stay_text";
	
	/**
	 * Request codes 0x1, 0x2, 0x3, 0x7 and 0xd are all distinct, so results can be told apart by
	 * code alone.
	 */
	public static final byte REQ_CODE_CAPTURE = 0x2;
	public static final byte REQ_CODE_PICKIMG = 0x3;
	public static final byte REQ_CODE_SHARE = 0xd; // UE SHARES REQUEST CODE
	public static final byte REQ_CODE_MAPQUERY = 0x1; // mapQuery
	public static final byte REQ_CODE_LOGIN_MM = 0x7;
		
	public static final int MULTI_LINK_GAP = 4;

	// UPDATE PROPERTY
	public final static byte TYPE_SKIN = 4;
	public final static byte TYPE_THEME = 5;

	// MM ERROR
	public static final int ERR_LOC_SEARCH = 1;
	/**
	 * Error codes run from 1 to 17 with no gaps or repeats, grouped by the feature prefix in each
	 * name.
	 */
	public static final int ERR_LOC_CONNECT = 2;
	public static final int ERR_LOC_LOCATE = 3;
	public final static int ERR_LOC_UPLOAD = 4;
	public final static int ERR_PIC_CAPTURE = 5;
	public final static int ERR_PIC_CHOOSE = 6;
	public final static int ERR_PIC_UPLOAD = 7;
	public final static int ERR_REC_TOOSHORT = 8;
	public final static int ERR_REC_INIT = 9;
	public final static int ERR_REC_UPLOAD = 10;
	public final static int ERR_WRT_CAPTURE = 11;
	public final static int ERR_WRT_CHOOSE = 12;
	public final static int ERR_WRT_UPLOAD = 13;
	public final static int ERR_PNT_CAPTURE = 14;
	public final static int ERR_PNT_CHOOSE = 15;
	public final static int ERR_PNT_UPLOAD = 16;
	public final static int ERR_QRC_RECOGNIZE = 17;

	// MM TYPES
	public final static byte MMTYPE_NONE = 0;
	/**
	 * Types run 1 to 6 after MMTYPE_NONE at 0, so zero means no multimedia type.
	 */
	public final static byte MMTYPE_GEO_LOCA = 1;
	public final static byte MMTYPE_PICTURE = 2;
	public final static byte MMTYPE_RECORD = 3;
	public final static byte MMTYPE_QRCODE = 4;
	public final static byte MMTYPE_PAINT = 5;
	public final static byte MMTYPE_WRITE = 6;

	// RESULT
	public final static byte MM_RESULT_FINISH = 0;
	/**
	 * Result kinds are numbered 0 to 3, starting with MM_RESULT_FINISH.
	 */
	public final static byte MM_RESULT_URL = 1;
	public final static byte MM_RESULT_PIC_PATH = 2;
	public final static byte MM_RESULT_BRUSH_NON_URL = 3;
	public final static String INTENT_RESULT_KEY = "result";

	// FROM TYPES
	public final static byte MMFROM_ICON = 0;
	public final static byte MMFROM_KW = 1;

	// USER EXPERIENCE TYPE
	public final static byte UETYPE_SHARE = 9;

}
