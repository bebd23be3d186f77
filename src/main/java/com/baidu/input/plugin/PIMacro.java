package com.baidu.input.plugin;

import com.baidu.input.pub.FeatureFlags;

public class PIMacro {
	// IS URL TEST
	public static final boolean IS_URL_TEST = FeatureFlags.urlTest;

	// IS DEBUG
	public static final boolean IS_DEBUG = FeatureFlags.debug;

	// IS REC INFO
	public static final boolean IS_REC_INFO = FeatureFlags.recInfo;

	// SAVE MUTIL INFO
	public static final boolean IS_SAVE_MUTIR = FeatureFlags.saveMutir;

	// SHOW FLOW ALERT
	public static final boolean SHOW_FLOW_ALERT = FeatureFlags.showFlowAlert;

	// IS DEVELPER
	public static final boolean IS_DEVELOPER = FeatureFlags.developer;

	// IS USER LOG
	public static final boolean IS_USER_LOG = FeatureFlags.userLog;

}
