/*
 * When a load fails (nonzero status), finds the slot in the shared soundIds that holds the failed
 * id and loads the same resource index into that slot again. Each retry uses up one unit of the
 * shared pendingLoads budget (set to 20 by init), so retries stop when it reaches zero. Ids not
 * found in soundIds are ignored.
 */
package com.baidu;

import android.content.Context;
import android.media.SoundPool;

/**
 * Reloads a sound whose loading failed, see
 * {@link SoundPool.OnLoadCompleteListener#onLoadComplete(SoundPool, int, int)}
 */
class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
	final SoundPoolFeedback owner;
	final Context context;
	final int[] resIds;

	SoundLoadListener(SoundPoolFeedback owner, Context context, int[] resIds) {
		this.owner = owner;
		this.context = context;
		this.resIds = resIds;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int id, int status) {
		// Successful loads and an empty retry budget both skip the reload.
		if (status != 0
				&& SoundPoolFeedback.soundIds != null
				&& SoundPoolFeedback.pendingLoads > 0) {
			int idx = -1;
			for (int i = 0; i < SoundPoolFeedback.soundIds.length; i++) {
				if (SoundPoolFeedback.soundIds[i] == id) {
					idx = i;
					break;
				}
			}
			if (idx == -1) {
				return;
			}
			SoundPoolFeedback.pendingLoads--;
			// reload again
			SoundPoolFeedback.soundIds[idx] = soundPool.load(context,
					resIds[idx], 0);
		}
	}
}
