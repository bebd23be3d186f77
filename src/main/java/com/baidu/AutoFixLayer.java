/*
 * Registers every key whose default value is an ASCII letter with mapKeys, passing that character
 * and the key's slot index, while holding the lock on AppState.core; onInitExtra triggers it.
 */
package com.baidu;

import com.baidu.input.pub.AppState;

public class AutoFixLayer extends BoardTouchPanel {
	public AutoFixLayer(byte type) {
		super(type);
	}

	private final void dispatchLetterKeys() {
		if(AppState.core == null)
			return;
		synchronized (AppState.core) {
			byte i = 1;
			int j;
			// Slots run from 1 to layoutInfo.alignment inclusive, and empty or stateless slots are
			// skipped.
			while (i <= layoutInfo.alignment) {
				if ((keys[i] == null) || (!keys[i].hasStates)){
					++i;
					continue;
				}
				j = keys[i].defaultValue;
				if (((j >= 'a') && (j <= 'z'))
						|| ((j >= 'A') && (j <= 'Z'))) {
					mapKeys(j, i);
				}
				++i;
			}
		}
	}

	@Override
	protected final void onInitExtra() {
		dispatchLetterKeys();
	}
}
