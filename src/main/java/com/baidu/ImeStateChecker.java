/*
 * Works out an IME state from a preference bitmask and AppState flags, storing it in the static
 * field and returning it. Missing prefs or service, or fullscreen mode, give 0.
 */
package com.baidu;

import com.baidu.input.pub.AppState;

public class ImeStateChecker {
	public static int state = 0; // IME state
	private static final int computeState() {
		state = 0;
		if (AppState.prefs == null || AppState.imeService == null
				|| AppState.imeService.isFullscreenMode())
			return state;
		// Bit 1 is tried first and bit 2 only if it failed; for example, mode 3 with the primary
		// check failing and the secondary check passing gives state 2.
		byte mode = AppState.prefs.getData(1936);
		if (mode != 0) {
			state = 0;
			if ((mode & 1) != 0 && checkPrimaryMode())
				state = 1;
			if (state == 0 && (mode & 2) != 0 && checkSecondaryMode())
				state = 2;
		}
		return state;
	}

	public static final boolean isActive() {
		return computeState() > 0;
	}

	private static final boolean checkPrimaryMode() {
		return AppState.featureEnabled
				&& (AppState.configFlags[21] || AppState.configFlags[23])
				&& !AppState.configFlags[40]
				&& !AppState.configFlags[43] && !AppState.configFlags[28];
	}

	public static final boolean isFlagEnabled() {
		return AppState.featureEnabled;
	}

	private static boolean checkSecondaryMode() {
		return AppState.featureEnabled
				&& !AppState.configFlags[40]
				&& !AppState.configFlags[43]
				&& !AppState.configFlags[28];
	}

}
