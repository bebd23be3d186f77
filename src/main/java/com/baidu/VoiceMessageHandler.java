/*
 * Handles owner messages: 1, the SpinnerThread timeout, calls setState(0, -18); 2, sent after a
 * language switch, calls restartAfterDelay(false) when a controller exists.
 */
package com.baidu;

import android.os.Handler;
import android.os.Message;

/**
 * 消息处理
 */
class VoiceMessageHandler extends Handler {
	final VoicePanel owner;

	VoiceMessageHandler(VoicePanel owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1:
			// 超时
			owner.setState((byte) 0, -18);
			break;
		case 2:
			if (owner.voiceController != null) {
				owner.voiceController.restartAfterDelay(false);
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
