package com.baidu.input.pub;

/**
 * Mutable global switches that any code can flip at runtime; these are only the starting values.
 */
public final class FeatureFlags {

	public static boolean flagAlpha = false;
	public static boolean flagBeta = false;
	public static boolean flagGamma = false;
	public static boolean flagDelta = false;
	public static boolean flagEpsilon = true;
	public static boolean flagZeta = true;
	public static boolean flagEta = true;
}
