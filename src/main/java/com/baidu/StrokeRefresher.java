/*
 * Periodic task that flushes the owner's bitmaps, invalidates dirtyRect or the whole panel, and
 * reposts itself while the owner still has a handler and refresher.
 */
package com.baidu;

 /*
  * 笔画 局部 刷新 任务
  */
class StrokeRefresher implements Runnable {
	final HandwritingStroke owner;
	private TouchPanel view;

	public StrokeRefresher(HandwritingStroke stroke, TouchPanel touchPanel) {
		owner = stroke;
		view = touchPanel;
	}

	@Override
	public void run() {
		owner.flushBitmap();
		if (view != null) {
			if (owner.dirtyRect != null) {
				view.postInvalidate(owner.dirtyRect.left, owner.dirtyRect.top,
						owner.dirtyRect.right, owner.dirtyRect.bottom);
			} else {
				view.postInvalidate();
			}
		}
		if ((owner.handler != null) && (owner.refresher != null)) {
			// Repeats every 160 ms when drawMode has bit 4, else 80.
			int m = (HandwritingStroke.drawMode & 0x4) != 0 ? 160 : 80;
			owner.handler.postDelayed(owner.refresher, m);
		}
	}

}
