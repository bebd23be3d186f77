/*
 * Plays the Mandarin/Cantonese switch animation, raising owner.rotateAngle by one every 20 ms
 * while owner.isRotating stays true and stopping at 18. It then flips PrefConfig.cantoneseVoice,
 * saves it as "1" or "0" under cantonese_voice_input and copies it to owner.isCantonese. Next it
 * resets the rotation fields and sends message 2 to owner.mHandler. The flip happens whenever
 * micRect is non-null, even if the loop ran no steps.
 */
package com.baidu;

import android.content.SharedPreferences;

import com.baidu.input.pub.AppState;

/**
 * 切换 普通话/粤语 动画
 */
class CantoneseToggleTask implements Runnable {

	final VoicePanel owner;

	CantoneseToggleTask(VoicePanel owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// 区域为空时不执行
		if (owner.micRect == null) {
			owner.isRotating = false;
			return;
		}
		owner.rotateAngle = 0;
		while (owner.isRotating) {
			++owner.rotateAngle;
			// Angles 1 to 18 each get a redraw and a 20 ms pause, so a full run lasts about 360
			// ms; on the 19th pass the angle goes back to 18 and the loop ends.
			if (owner.rotateAngle <= 18) {
				// 刷新面板
				if (owner.editor != null)
					owner.editor.postInvalidate();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				owner.rotateAngle = 18;
				break;
			}
		}
		// 一次动画结束
		PrefConfig.cantoneseVoice = !PrefConfig.cantoneseVoice;
		// commit() writes synchronously on this worker thread, so the saved value is on disk
		// before message 2 is sent.
		SharedPreferences sp = AppState.getPrefs(owner.imeService);
		if (sp != null) {
			final SharedPreferences.Editor spEditor = sp.edit();
			spEditor.putString("cantonese_voice_input",
					PrefConfig.cantoneseVoice ? "1" : "0");
			spEditor.commit();
		}
		owner.isCantonese = PrefConfig.cantoneseVoice;
		// 所有变量设置为初始状态
		owner.isRotating = false;
		owner.rotateAngle = 0;
		// 发消息
		owner.mHandler.sendMessage(owner.mHandler.obtainMessage(2));
	}
}
