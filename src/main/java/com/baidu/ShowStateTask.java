/*
 * Stops the owner's voice recognition by calling stopRecognition(true) on its voiceController.
 */
package com.baidu;

/**
 * 通知语音控制器显示
 */
class ShowStateTask implements Runnable {
	final VoicePanel owner;

	ShowStateTask(VoicePanel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.voiceController.stopRecognition(true);
	}
};
