/*
 * Gives key sounds through a SoundPool with two loaded samples, plus optional vibration. All state
 * is static, so both subclasses share one pool, and whichever subclass calls init first supplies
 * the resources. prepare loads or releases the pool based on PrefConfig. setEnabled arms the
 * outputs for one key. playFeedback plays the sample at the index that classifyKey produced.
 */
package com.baidu;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.baidu.input.pub.AppState;

import java.util.Arrays;

public abstract class SoundPoolFeedback implements FeedbackHandler {
	private static boolean soundEnabled;
	private static SoundPool soundPool;
	static int[] soundIds;
	private static Vibrator vibrator;
	private static float volume;
	private static int vibrateDuration;
	private static boolean vibrateEnabled;
	static int pendingLoads = 0;

	/**
	 * Idempotent: ids start at -1 to mark slots not loaded, and the pool plus its retry budget of
	 * 20 are created only once.
	 */
	private void init(Context context) {
		context = context.getApplicationContext();
		if (soundIds == null) {
			soundIds = new int[2];
			Arrays.fill(soundIds, -1);
		}
		if (soundPool == null) {
			int[] resIds = getSoundResIds();
			pendingLoads = 20;
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			// the load listener needs API level 8
			if (AppState.sdkVersion >= 8) {
				soundPool.setOnLoadCompleteListener(new SoundLoadListener(this,
						context, resIds));
			}
			// Slot order follows getSoundResIds: 0 for ordinary keys and 1 for function keys.
			soundIds[0] = soundPool.load(context, resIds[0], 0);
			soundIds[1] = soundPool.load(context, resIds[1], 0);
		}
	}

	protected abstract int[] getSoundResIds();

	@Override
	public int getVariant(int key) {
		return 1;
	}

	@Override
	public void playFeedback(Context context, int key) {
		if (soundEnabled) {
			soundEnabled = false;
			try {
				// key indexes soundIds directly; a bad index or a released pool throws, and the
				// exception is ignored.
				if (soundIds != null && soundIds[key] != -1)
					soundPool.play(soundIds[key], volume, volume, 0, 0, 1f);
			} catch (Exception e) {
			}
		}
		if (vibrateEnabled) {
			vibrateEnabled = false;
			vibrator.vibrate(vibrateDuration);
		}
	}

	public int classifyKey(int keyCode) {
		return (keyCode & 0xFF0000) == 0xF0000 ? 1 : 0;
	}

	@Override
	public void prepare(Context context) {
		context = context.getApplicationContext();
		if (PrefConfig.keySoundType > 0) {
			init(context);
			// Each sound step adds 0.1 volume here; for example, keySoundType 5 gives 0.5f.
			volume = PrefConfig.keySoundType * 0.1f;
		} else {
			// Turning sound off unloads and releases the pool and nulls both fields, so a later
			// init rebuilds them from scratch.
			if (soundPool != null) {
				if (soundIds != null) {
					for (int id : soundIds) {
						if (id != -1) {
							soundPool.unload(id);
						}
					}
				}
				soundPool.release();
			}
			soundPool = null;
			soundIds = null;
		}

		if (PrefConfig.vibrateLevel > 0) {
			if (vibrator == null)
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (PrefConfig.vibrateLevel == 0)
				vibrateDuration = 0;
			else
				vibrateDuration = 10 * PrefConfig.vibrateLevel;
		} else {
			vibrator = null;
			vibrateDuration = 0;
		}
	}

	@Override
	public void playWithVolume(Context ctx, float vol) {
		// Calls init even when key sounds are off, then plays the function-key sample at the given
		// volume.
		init(ctx);
		try {
			if (soundIds != null && soundIds[1] != -1)
				soundPool.play(soundIds[1], vol, vol, 0, 0, 1f);
		} catch (Exception ignore) {
		}
	}

	public void setEnabled(int keyType) {
		vibrateEnabled = PrefConfig.vibrateLevel > 0 && vibrator != null
				&& keyType != 0;
		// Sound is armed only while the pool and ids exist and keyType is nonzero.
		soundEnabled = PrefConfig.keySoundType > 0 && soundPool != null
				&& soundIds != null && keyType != 0;
	}
}
