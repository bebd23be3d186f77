/*
 * SoundPool feedback whose sounds are key_ch at index 0 and key_func at index 1.
 */
package com.baidu;

import com.baidu.input_epd.R;

public class KeySoundFeedback extends SoundPoolFeedback implements
		FeedbackHandler {

	final int[] resIds = { R.raw.key_ch, R.raw.key_func };

	@Override
	protected int[] getSoundResIds() {
		return resIds;
	}

}
