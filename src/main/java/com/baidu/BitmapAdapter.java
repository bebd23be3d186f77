/*
 * Builds gallery cells and fills each one's image view with a bitmap from a BitmapSource, sized to
 * the item width and height set on this adapter. createItemView inflates the cell, hides its
 * progress view and stores the thumb ImageView as the cell's tag. bindItem reads that tag back, so
 * it only works on views made by createItemView. Loaded bitmaps are cached by resource path
 * through weak references, so a bitmap is decoded again once it has been garbage-collected.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input_epd.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BitmapAdapter extends ImageLoadAdapter {
	private View.OnClickListener clickListener;
	private int             backgroundRes, itemWidth, itemHeight;
	private Rect            bounds;
	private ImageView.ScaleType scaleType;
	/**
	 * Maps resource path to a WeakReference of the decoded Bitmap; entries are added or
	 * overwritten but never removed.
	 */
	private HashMap         bitmapCache;

	public BitmapAdapter(Context context, View.OnClickListener listener) {
		super(context);
		this.bitmapCache = new HashMap();
		this.backgroundRes = 0;
		this.scaleType = ImageView.ScaleType.CENTER_INSIDE;
		this.bounds = new Rect();
		this.itemWidth = this.itemHeight = 0;
		this.clickListener = listener;
	}

	@Override
	public void bindItem(View gallery, ResourceItem resource) {
		ImageView image = (ImageView) gallery.getTag();
		image.setTag(resource);
		image.setBackgroundResource(backgroundRes);
		// With no background drawable (for example when backgroundRes is 0), padding is cleared so
		// the bitmap uses the whole item.
		if (image.getBackground() == null) image.setPadding(0, 0, 0, 0);
		image.setScaleType(scaleType);
		image.getLayoutParams().width = itemWidth;
		image.getLayoutParams().height = itemHeight;
		// A hit whose referent was already collected also yields null and falls through to a
		// reload.
		Bitmap img = (Bitmap) (bitmapCache.containsKey(resource.path)
				? ((WeakReference) bitmapCache.get(resource.path)).get()
				: null);
		if (img == null) {
			// Decode bounds are the item size minus padding: a 100x80 item with 10px padding on
			// each side asks for 80x60; a zero or negative size makes BitmapSource decode at full
			// size.
			bounds.set(0, 0, itemWidth - image.getPaddingLeft()
				- image.getPaddingRight(), itemHeight - image.getPaddingTop()
				- image.getPaddingBottom());
			// The resource must be a BitmapSource or this cast throws.
			img = ((BitmapSource) resource).load(mContext, bounds);
			bitmapCache.put(resource.path, new WeakReference(img));
		}
		image.setImageBitmap(img);
	}

	public void setScaleType(ImageView.ScaleType type) {
		this.scaleType = type;
	}

	public void setItemSize(int width, int height) {
		this.itemWidth = width;
		this.itemHeight = height;
	}

	/**
	 * Selection and scroll callbacks are accepted but do nothing here.
	 */
	public void onSelectionChanged(int position) {
	}

	public void onScrollChanged(int position) {
	}

	@Override
	public void setItemWidth(int width) {
		this.itemWidth = width;
	}

	@Override
	public void setItemHeight(int height) {
		this.itemHeight = height;
	}

	public void setBackgroundRes(int resourceID) {
		this.backgroundRes = resourceID;
	}

	@Override
	public int getItemWidth() {
		return itemWidth;
	}

	@Override
	public int getItemHeight() {
		return itemHeight;
	}

	@Override
	public View createItemView() {
		RelativeLayout gallery = (RelativeLayout) mInflater.inflate(R.layout.emoji_gallery, null);
		gallery.findViewById(R.id.progress).setVisibility(View.GONE);
		ImageView image = (ImageView) gallery.findViewById(R.id.thumb);
		gallery.setTag(image);
		image.setOnClickListener(clickListener);
		return gallery;
	}
}
