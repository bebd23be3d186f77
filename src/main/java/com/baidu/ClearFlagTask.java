/*
 * Sets flag 2494 in AppState.prefs to false each time it runs.
 */
package com.baidu;

import com.baidu.input.pub.AppState;

/**
 * 清除设置中的标志
 */
class ClearFlagTask implements Runnable {
	final VoicePanel owner;

	ClearFlagTask(VoicePanel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		AppState.prefs.setFlag(2494, false);
	}
}
