/*
 * Second SoundPool feedback type, giving the same two raw resources in the same order.
 */
package com.baidu;

import com.baidu.input_epd.R;

public class KeySoundFeedbackAlt extends SoundPoolFeedback implements
		FeedbackHandler {

	final int[] resIds = { R.raw.key_ch, R.raw.key_func };

	@Override
	protected int[] getSoundResIds() {
		return resIds;
	}

}
