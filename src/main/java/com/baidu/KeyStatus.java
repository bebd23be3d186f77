package com.baidu;

/**
 * What the key of the last key event offers, for the key hint: stats.count is the number of
 * characters the key gives (ElementData.buildCharSet), stats.hits[d] its code for gesture d
 * (0 a tap, 1 to 4 the slides), 0 where it has none.
 */
public final class KeyStatus {
	public static final class Stats {
		public int count;
		public final int[] hits = new int[5];
	}

	public final Stats stats = new Stats();

	final void load(ElementData key, int charCount) {
		stats.count = charCount;
		// All five gestures are filled, 0 to 4. count comes from the caller, not from key.
		for (byte d = 0; d < stats.hits.length; d++) {
			stats.hits[d] = key.getValue(d);
		}
	}
}
