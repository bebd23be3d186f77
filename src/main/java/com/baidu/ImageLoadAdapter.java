/*
 * Shows each cell's image from its local file, downloading and then polling when the file is
 * missing or incomplete. requestImage tries bindCachedImage, starts at most one download per item,
 * and posts a delayed message 101 that ImageLoadHandler uses to retry the bind. Decoded bitmaps
 * are held through weak references keyed by local path.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;

import com.baidu.input.network.DownloadResReq;
import com.baidu.input.network.INetListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class ImageLoadAdapter extends GridItemSource implements INetListener {

	Handler mHandler;

	private HashMap imageCache;

	public ImageLoadAdapter(Context context) {
		super(context);
		mHandler = new ImageLoadHandler(this);
		imageCache = new HashMap();
	}

	@Override
	public void clean() {
		// Drops every pending retry message so no polling outlives the grid.
		mHandler.removeMessages(101);
	}

	boolean bindCachedImage(ImageHolder holder) {

		Bitmap image = null;
		boolean result = false;

		if (imageCache.containsKey(holder.item.localPath)) {
			image = (Bitmap) ((WeakReference) imageCache.get(holder.item.localPath)).get();
		}

		// A cleared weak reference yields null, which sends the lookup back to the file on disk.
		if (image != null) {
			result = true;
		}

		if (!result) {
			// check local resource
			int size = 0;

			if (holder.item.localPath != null) {
				size = (int) (new File(holder.item.localPath)).length();
			}

			// The file counts as complete when expectedSize is 0 and it is non-empty, or when its
			// length equals expectedSize exactly; e.g. 4096 of 5120 bytes keeps the progress bar
			// visible.
			if ((holder.item.expectedSize == 0 && size > 0)
					|| (holder.item.expectedSize > 0 && size == holder.item.expectedSize)) {
				result = true;
			}
			if (result) {
				image = BitmapFactory.decodeFile(holder.item.localPath);
				imageCache.put(holder.item.localPath, new WeakReference(image));
			}
		}

		if (result) {
			holder.imageView.setImageBitmap(image);
			holder.item.loading = false;
		}

		if (holder.progressBar != null) {
			holder.progressBar.setVisibility(result ? View.INVISIBLE : View.VISIBLE);
		}

		return result;
	}

	protected boolean requestImage(ImageHolder holder, int count, int delay) {
		// Cancels an earlier retry for this holder, so each holder has at most one poll chain.
		mHandler.removeMessages(101, holder);

		boolean result = bindCachedImage(holder);

		if (!result && holder.item.url != null && holder.item.localPath != null) {
			// The loading flag stops a second download while the first is still being polled.
			if (!holder.item.loading) {
				holder.item.loading = true;
				DownloadResReq downloadReq = new DownloadResReq(this, (byte) 34,
						holder.item.url, holder.item.localPath, false, true);
				downloadReq.connect();
			}

			// arg1 carries the remaining attempt count and arg2 the delay, both read back by
			// ImageLoadHandler.
			mHandler.sendMessageDelayed(mHandler.obtainMessage(101, count, delay, holder), delay);
		}

		return result;
	}

	@Override
	public void toUI(int result, String[] strs) {
	}
}
