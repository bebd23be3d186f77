/*
 * Holds one grid cell's ImageItem, ImageView and optional ProgressBar; ImageLoadAdapter binds
 * through it and posts it as the retry message payload.
 */
package com.baidu;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class ImageHolder {

	public ImageItem item;

	public ImageView imageView;

	public ProgressBar progressBar;

	public View[] views;
	final ImageLoadAdapter owner;

	public ImageHolder(ImageLoadAdapter adapter) {
		owner = adapter;
	}
}
