package com.baidu.location;

/**
 * Background reports on a timer; Immediat answers one requestImmediate call at a time.
 */
public enum LocServiceMode {
	/**
	 * Immediat is a constant name as it stands; renaming it changes what valueOf and callers
	 * match.
	 */
	Background, Immediat
}
