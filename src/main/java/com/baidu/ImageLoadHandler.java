/*
 * Runs the retry poll for ImageLoadAdapter by re-binding the holder and reposting itself until the
 * image binds or the attempts run out.
 */
package com.baidu;

import android.os.Handler;
import android.os.Message;

class ImageLoadHandler extends Handler {
	final ImageLoadAdapter owner;

	ImageLoadHandler(ImageLoadAdapter adapter) {
		owner = adapter;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 101:
			ImageHolder holder = (ImageHolder) msg.obj;
			int count = msg.arg1;
			int delay = msg.arg2;

			// Count 3 gives three delayed checks, 0 or 1 gives one, and a negative count keeps
			// retrying until bound.
			if (!owner.bindCachedImage(holder) && (count < 0 || --count > 0)) {
				owner.mHandler.sendMessageDelayed(owner.mHandler.obtainMessage(msg.what, count,
						delay, holder), delay);
			}
			break;
		}
	}
}
