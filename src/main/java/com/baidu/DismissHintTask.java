/*
 * Closes the hint panel's editor popup, doing nothing if the editor is null or already hidden.
 */
package com.baidu;

/**
 * 隐藏功能提示任务
 */
class DismissHintTask implements Runnable {

	final SpaceVoiceHintPanel owner;

	DismissHintTask(SpaceVoiceHintPanel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.editor != null && owner.editor.isShowing())
			owner.editor.dismiss();
	}
}
