/*
 * Builds fixed-size thumbnail cells for a gallery: 56 by 36 dp with 6dp padding, converted to
 * pixels once in the constructor. createItemView inflates the cell, hides its progress view,
 * stores the ImageView as the cell's tag and applies that size, padding and CENTER_INSIDE scaling.
 * bindItem reads the tag back and loads the bitmap from the BitmapSource each time, with no
 * constraints and no cache.
 */
package com.baidu;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input_epd.R;

public class ThumbnailAdapter extends ImageLoadAdapter {
	private View.OnClickListener clickListener;
	private int             thumbHeight, thumbWidth, thumbPadding;

	public ThumbnailAdapter(Context context, View.OnClickListener listener) {
		super(context);
		this.clickListener = listener;
		// The dp-to-pixel result is truncated: 56dp at density 1.5 gives 84px.
		thumbWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 56,
				context.getResources().getDisplayMetrics());
		thumbHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 36,
				context.getResources().getDisplayMetrics());
		thumbPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 6,
				context.getResources().getDisplayMetrics());
	}

	@Override
	public void bindItem(View gallery, ResourceItem resource) {
		ImageView image = (ImageView) gallery.getTag();
		image.setTag(resource);
		// A null constraint means a full-size decode on every bind; CENTER_INSIDE then scales it
		// down to fit the thumb.
		image.setImageBitmap(((BitmapSource) resource).load(mContext, null));
	}

	// The grid's cell size is not taken: the items keep their fixed size inside the cell.
	@Override
	public void setItemWidth(int width) {
	}

	@Override
	public void setItemHeight(int height) {
	}

	@Override
	public int getItemWidth() {
		return thumbWidth;
	}

	@Override
	public int getItemHeight() {
		return thumbHeight;
	}

	@Override
	public View createItemView() {
		RelativeLayout gallery = (RelativeLayout) mInflater.inflate(R.layout.emoji_gallery, null);
		gallery.findViewById(R.id.progress).setVisibility(View.GONE);
		ImageView image = (ImageView) gallery.findViewById(R.id.thumb);
		gallery.setTag(image);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		image.setPadding(thumbPadding, thumbPadding, thumbPadding, thumbPadding);
		image.setOnClickListener(clickListener);
		// The layout parameters come from inflating the thumb inside its parent layout, so they
		// exist here to be resized.
		image.getLayoutParams().width = thumbWidth;
		image.getLayoutParams().height = thumbHeight;
		return gallery;
	}
}
