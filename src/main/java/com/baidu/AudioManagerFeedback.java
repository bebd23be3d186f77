/*
 * Gives key feedback through the system AudioManager's built-in key-press effects plus an optional
 * vibration, with all state held in static fields shared by every instance. prepare reads
 * PrefConfig to fetch or drop the audio and vibrator services and to set volume and duration.
 * setEnabled arms both outputs for the next key, and playFeedback then consumes that arming.
 * classifyKey and getVariant turn key codes into AudioManager effect constants.
 */
package com.baidu;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

public class AudioManagerFeedback implements FeedbackHandler {

	private static Vibrator vibrator;
	private static float volume;
	private static int vibrateDuration;
	private static boolean vibrateEnabled;
	private static boolean soundEnabled;
	private static AudioManager audioManager;

	@Override
	public void prepare(Context ctx) {
		// The services are fetched from the application context, not from the caller's context.
		ctx = ctx.getApplicationContext();
		if (PrefConfig.keySoundType > 0) {
			if (audioManager == null) {
				audioManager = (AudioManager) ctx
						.getSystemService(Context.AUDIO_SERVICE);
				audioManager.loadSoundEffects();
			}
			// Each sound step adds 0.05 volume; for example, keySoundType 4 gives 0.2f.
			volume = PrefConfig.keySoundType * 0.05f;
		} else {
			audioManager = null;
		}
		if (PrefConfig.vibrateLevel > 0) {
			if (vibrator == null)
				vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
			if (PrefConfig.vibrateLevel == 0) {
				vibrateDuration = 0;
			} else {
				// Each vibration level adds 10 ms; for example, level 3 gives 30 ms.
				vibrateDuration = 10 * PrefConfig.vibrateLevel;
			}
		} else {
			vibrator = null;
			vibrateDuration = 0;
		}
	}

	@Override
	public void playWithVolume(Context ctx, float vol) {
		// Fetches the service lazily, because prepare sets it to null when key sounds are off.
		if (audioManager == null) {
			audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			audioManager.loadSoundEffects();
		}
		audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, vol);
	}

	@Override
	public void playFeedback(Context ctx, int key) {
		// The flags are one-shot: each call clears them, so setEnabled must run again before the
		// next key can sound or vibrate.
		if (soundEnabled) {
			soundEnabled = false;
			audioManager.playSoundEffect(key, volume);
		}
		if (vibrateEnabled) {
			vibrateEnabled = false;
			vibrator.vibrate(vibrateDuration);
		}
	}

	@Override
	public void setEnabled(int keyType) {
		vibrateEnabled = PrefConfig.vibrateLevel > 0 && vibrator != null
				&& keyType != 0;
		soundEnabled = PrefConfig.keySoundType > 0 && audioManager != null
				&& keyType != 0;
	}

	@Override
	public int classifyKey(int code) {
		// Only codes whose third byte is 0x0F are checked further; for example, 0xF0026 has low
		// bits 38 and gives the spacebar effect, while 0x10026 gives the standard one.
		if ((code & 0xFF0000) != 0xF0000)
			return AudioManager.FX_KEYPRESS_STANDARD;
		switch (code & 0xFFFF) {
		case 36:
		case 37:
			return AudioManager.FX_KEYPRESS_DELETE;
		case 38:
			return AudioManager.FX_KEYPRESS_SPACEBAR;
		case 39:
			return AudioManager.FX_KEYPRESS_RETURN;
		default:
			return AudioManager.FX_KEYPRESS_STANDARD;
		}
	}

	@Override
	public int getVariant(int key) {
		// Variant 1 maps to the return effect, variant 2 to delete, and anything else to standard.
		switch (key) {
		case 1:
			return AudioManager.FX_KEYPRESS_RETURN;
		case 2:
			return AudioManager.FX_KEYPRESS_DELETE;
		default:
			return AudioManager.FX_KEYPRESS_STANDARD;
		}
	}

}
