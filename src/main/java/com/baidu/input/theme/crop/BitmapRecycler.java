/*
 * Callback that CropImageView uses to dispose of a bitmap it has replaced.
 */
package com.baidu.input.theme.crop;

import android.graphics.Bitmap;

public interface BitmapRecycler {

	/**
	 * <p>Recycle bitmap</p>
	 */
	void recycle(Bitmap bmp);
}
