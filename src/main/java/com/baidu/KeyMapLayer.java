/*
 * Sets up the core engine's key handling for a keyboard panel each time onInitExtra runs. It first
 * prepares hot-letter highlighting, then in order maps letter keys, registers their rectangles as
 * key points and logs their bounds. Each of the three key steps looks only at keys whose default
 * value is an ASCII letter, and the first two hold the lock on AppState.core.
 */
package com.baidu;

import com.baidu.input.pub.AppState;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.List;

public class KeyMapLayer extends BoardTouchPanel {
	public KeyMapLayer(byte type) {
		super(type);
	}

	/**
	 * Maps each letter key in slots 1 to layoutInfo.alignment to its lower-case character, so 'Q'
	 * (81) plus 32 gives 'q' (113); autofix is switched on in the core afterwards only when
	 * configFlags[36] is set.
	 */
	private final void autofixKeyMap() {
		if(AppState.core == null)
			return;
		synchronized (AppState.core) {
			byte i = 1;
			int j;
			while (i <= layoutInfo.alignment) {
				if (keys[i] == null || !keys[i].hasStates){
					++i;
					continue;
				}
				j = keys[i].defaultValue;
				if (((j >= 'a') && (j <= 'z'))
						|| ((j >= 'A') && (j <= 'Z'))) {
					if ((j >= 'A') && (j <= 'Z')) {
						mapKeys(j + 32, i);
					}else{
						mapKeys(j, i);
					}
				}
				++i;
			}
			if (AppState.configFlags[36])
				AppState.core.PlSetKeyMapAutofix();
		}
	}

	/**
	 * Runs only when configFlags[36] is set, inputState.currentMode is 33 and the core exists.
	 * Each letter key's bounds go to the core with its character, and the key-point area spans the
	 * board width from 0 down to the lowest clipRect bottom seen.
	 */
	private final void updateKeyPoints() {
		if (!AppState.configFlags[36] || inputState.currentMode != 33
				|| AppState.core == null)
			return;
		synchronized (AppState.core) {
			int bottom = 0;
			int[] rectCoords = new int[4];
			for (int i = 0; i < keyCount; i++) {
				if ((keys == null)
						|| (keyCount <= 0)
						|| (keys[i] == null)
						|| (((keys[i].defaultValue < 'a') || (keys[i].defaultValue > 'z')) && ((keys[i].defaultValue < 'A') || (keys[i].defaultValue > 'Z'))))
					continue;
				if (bottom < keys[i].clipRect.bottom)
					bottom = keys[i].clipRect.bottom;
				rectCoords[0] = keys[i].bounds.left;
				rectCoords[1] = keys[i].bounds.top;
				rectCoords[2] = keys[i].bounds.right;
				rectCoords[3] = keys[i].bounds.bottom;
				AppState.core.PlKpAddKey((byte) keys[i].defaultValue, rectCoords);
			}
			
			rectCoords[0] = AppState.boardL;
			rectCoords[1] = 0;
			rectCoords[2] = AppState.boardR;
			rectCoords[3] = bottom;
			AppState.core.PlKpSetRect(rectCoords);
		}
	}

	/**
	 * Runs once per keyRectsDirty flag; the flag is cleared before the theme check, so a rejected
	 * theme still uses it up.
	 */
	private final void sendKeyRects() {
		if (!AppState.keyRectsDirty) {
			return;
		}
		AppState.keyRectsDirty = false;
		if (!AppState.themeOverride && !PrefConfig.skinMatched) {
			return;
		}
		List<Short> keyRect = new ArrayList<Short>();
		int bottom = 0;
		int top = 0;
		for (int i = 0; i < keyCount; i++) {
			if ((keys != null)
					&& (keyCount > 0)
					&& (keys[i] != null)
					&& (((keys[i].defaultValue >= 'a') && (keys[i].defaultValue <= 'z')) || ((keys[i].defaultValue >= 'A') && (keys[i].defaultValue <= 'Z')))) {
				// top keeps the smallest key top seen, with 0 meaning none seen yet.
				if ((top == 0) || (top > keys[i].bounds.top))
					top = keys[i].bounds.top;
				if (bottom < keys[i].bounds.bottom)
					bottom = keys[i].bounds.bottom;
				
				Short coord = Short.valueOf((short) keys[i].bounds.left);
				keyRect.add(coord);
				coord = Short.valueOf((short) keys[i].bounds.top);
				keyRect.add(coord);
				coord = Short.valueOf((short) keys[i].bounds.right);
				keyRect.add(coord);
				coord = Short.valueOf((short) keys[i].bounds.bottom);
				keyRect.add(coord);
			}
		}
		// first four entries describe the board, the rest the letter keys
		short[] rectCoords = new short[keyRect.size() + 4];
		rectCoords[0] = AppState.boardL;
		rectCoords[1] = 0;
		rectCoords[2] = AppState.boardR;
		// The header height is bottom + top, the lowest key bottom plus the highest key top; with
		// three letter keys the array holds 4 + 12 = 16 shorts.
		rectCoords[3] = (short) (bottom + top);
		for (int i = 0; i < keyRect.size(); i++) {
			rectCoords[(i + 4)] = ((Short) keyRect.get(i)).shortValue();
		}
		keyRect.clear();
		AppState.logShorts((byte) 24, (byte) 15, rectCoords);
	}

	@Override
	protected final boolean isAlphaNumeric(char paramChar) {
		return (super.isAlphaNumeric(paramChar)) || (paramChar == '\'');
	}

	@Override
	protected final void onInitExtra() {
		if (hotLetterEnabled) {
			if (AppState.hotLettersChanged){
				AppState.hotLettersChanged = false;
				releaseHotLetters();
			}
			hotLetterEnabled = true;
			// The highlight color is chosen only while hotLetterFlags is null, after
			// sampleKeyColor has filled centerPixel.
			if (hotLetterFlags == null) {
				hotLetterDirty = true;
				hotLetterFlags = new byte[27];
				centerPixel = 0;
				sampleKeyColor((byte) 3);
				// Weighted brightness is (2R + 5G + B) >> 3: gray 128,128,128 gives 1024 >> 3 =
				// 128, which is below 170, so it gets -1712246, while white gives 255 and gets
				// -12817489; a sample of 0 also gets -1712246.
				int i = centerPixel;
				// pick the highlight color from the brightness of the sampled key color
				if (centerPixel == 0)
					centerPixel = -1712246;
				else if (((i >> 16 & 0xFF) << 1) + ((i >> 8 & 0xFF) * 5) + (i & 0xFF) >> 3 < 170)
					centerPixel = -1712246;
				else
					centerPixel = -12817489;
				if (PrefConfig.feature32Enabled)
					centerPixel = GraphicsLibrary
							.changeToNightMode(centerPixel);
			}
			if (hotLetterDirty) {
				resetHotLetters();
			}
		}
		// The key-map steps run on every call, whether or not hot letters are enabled.
		autofixKeyMap();
		updateKeyPoints();
		sendKeyRects();
	}
}
