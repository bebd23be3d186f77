/*
 * Maps a touch-effect type to a handler that is created on first request and then cached: 0 uses
 * system sound effects, 1 and 2 use the SoundPool handlers, and out-of-range types get the shared
 * no-op handler. getCurrentFeedback takes the type from PrefConfig.typeTouchEffect.
 */
package com.baidu;

public class FeedbackFactory {
	private static final FeedbackHandler[] instances = new FeedbackHandler[3];
	private static final FeedbackHandler noOp = new NullFeedback();

	public static FeedbackHandler getFeedback(int type) {
		if (type < 0 || type >= instances.length)
			return noOp;
		if (instances[type] == null) {
			if (type == 0)
				instances[type] = new AudioManagerFeedback();
			else if (1 == type) {
				instances[type] = new KeySoundFeedback();
			} else if (2 == type) {
				instances[type] = new KeySoundFeedbackAlt();
			}
		}
		return instances[type];
	}

	public static FeedbackHandler getCurrentFeedback() {
		return getFeedback(PrefConfig.typeTouchEffect);
	}
}
