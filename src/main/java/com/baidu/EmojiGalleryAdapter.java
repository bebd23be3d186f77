/*
 * Gallery adapter: it creates image-only item views sized to the width and height it was last
 * given, and binds each view to an image item whose bitmap it then requests.
 */
package com.baidu;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.input_epd.R;

public class EmojiGalleryAdapter extends ImageLoadAdapter {
	/**
	 * Read only in createItemView, so views created before a size change keep the old size.
	 */
	int itemWidth;
	int itemHeight;

	public EmojiGalleryAdapter(Context context) {
		super(context);
	}

	@Override
	public void bindItem(View view, ResourceItem vItem) {
		ImageHolder holder = (ImageHolder) view.getTag();
		holder.item = (ImageItem) vItem;
		// Clearing first keeps a recycled view from showing the previous item's image while the
		// new one loads.
		holder.imageView.setImageBitmap(null);
		requestImage(holder, -1, 300);
	}

	@Override
	public void setItemWidth(int width) {
		itemWidth = width;
	}

	@Override
	public void setItemHeight(int height) {
		itemHeight = height;
	}

	@Override
	public int getItemWidth() {
		return 0;
	}

	@Override
	public int getItemHeight() {
		return 0;
	}

	@Override
	public View createItemView() {
		RelativeLayout layout = (RelativeLayout) mInflater.inflate(
				R.layout.emoji_gallery, null);

		ImageHolder holder = new ImageHolder(this);
		holder.imageView = (ImageView) layout.findViewById(R.id.thumb);
		holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.imageView.getLayoutParams().width = itemWidth;
		holder.imageView.getLayoutParams().height = itemHeight;
		holder.progressBar = (ProgressBar) layout.findViewById(R.id.progress);
		layout.setTag(holder);
		return layout;
	}
}
