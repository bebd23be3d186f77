/*
 * Holds global boolean switches as mutable static fields that any code may read or reset at run
 * time.
 */
package com.baidu.input.pub;

public final class FeatureFlags {

	public static boolean urlTest = false;
	public static boolean debug = false;
	public static boolean recInfo = false;
	public static boolean saveMutir = false;
	public static boolean showFlowAlert = true;
	public static boolean developer = true;
	public static boolean userLog = true;
}
