/*
 * Runs a loading spinner. Every 80 ms while owner.isAnimating is true, it sets owner.iconMatrix to
 * turn bitmaps[5] about its centre in 15-degree steps and asks the editor to redraw. After 30 s
 * when AppState.netStat is 3, or 45 s otherwise, it clears isAnimating and sends message 1 to
 * owner.mHandler, which ends the loop after one last redraw.
 */
package com.baidu;

import android.graphics.Matrix;
import android.os.Message;

import com.baidu.input.pub.AppState;

/**
 * 加载动画线程
 */
class SpinnerThread extends Thread {
	final VoicePanel owner;

	SpinnerThread(VoicePanel owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		super.run();
		int index = 0;
		long startTime = System.currentTimeMillis();
		// 设置矩阵
		owner.iconMatrix = new Matrix();
		// 进入一直旋转的状态
		while (owner.isAnimating) {
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
			}
			if (owner.bitmaps != null) {
				synchronized (owner.bitmaps) {
					if (owner.bitmaps == null) {
						continue;
					}
					if (owner.bitmaps[5] != null) {
						owner.iconMatrix.reset();
						owner.iconMatrix.setRotate(index * 15,
								owner.bitmaps[5].getWidth() >> 1,
								owner.bitmaps[5].getHeight() >> 1);
					}
				}
			}
			++index;
			// 24 steps × 15 degrees = 360, so index wraps after one full turn.
			if (index == 24)
				index = 0;
			boolean isTimeOut = AppState.netStat == 3 ? (System
					.currentTimeMillis() - startTime) > 30000
					: (System.currentTimeMillis() - startTime) > 45 * 1000;
			if (isTimeOut) {
				owner.isAnimating = false;
				Message msg = new Message();
				msg.what = 1;
				owner.mHandler.sendMessage(msg);
			}
			owner.editor.postInvalidate();
		}
	}
}
