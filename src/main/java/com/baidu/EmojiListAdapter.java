/*
 * Builds and binds the store list rows, each with a package thumbnail, a DownloadButton, name,
 * size, download count and mark icon. Thumbnail and button clicks go to the listener given at
 * construction, with the package as the clicked view's tag, so the listener knows which row was
 * tapped. Because rows are recycled, bindItem moves the package's userData link to the row's
 * button and drops it from the package the row showed before.
 */
package com.baidu;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input_epd.R;

public class EmojiListAdapter extends ImageLoadAdapter {
	/**
	 * Indexed by EmojiPackage.mark, so every bound item must be an EmojiPackage with mark 0 to 3;
	 * entry 0 holds the id 0 rather than a drawable.
	 */
	private static final int[] markIcons = { 0, R.drawable.emoji_mark_recom,
			R.drawable.emoji_mark_hot, R.drawable.emoji_mark_new };
	private View.OnClickListener clickListener;

	public EmojiListAdapter(Context context, View.OnClickListener listener) {
		super(context);
		clickListener = listener;
	}

	@Override
	public void bindItem(View view, ResourceItem resource) {
		ImageHolder holder = (ImageHolder) view.getTag();
		holder.item = (ImageItem) resource;
		holder.imageView.setImageBitmap(null);
		holder.imageView.setOnClickListener(clickListener);
		holder.imageView.setTag(resource);
		DownloadButton downloadButton = (DownloadButton) holder.views[0];
		ResourceItem last = (ResourceItem) downloadButton.getTag();
		// The old package is unlinked only if it still points at this button, so a link since
		// taken by another view stays.
		if (last != null && last != resource && last.userData == downloadButton)
			last.userData = null;
		resource.userData = downloadButton;
		downloadButton.setOnClickListener(clickListener);
		downloadButton.setTag(resource);
		BaseDownloadTask task = resource
				.getTask((byte) 2);
		// A running type 2 task gives state 2 with its progress and gets the package as its tag.
		// Otherwise updateType picks state 1 for type 3 and 0 for anything else.
		if (task != null) {
			task.setTag(resource);
			downloadButton.setState(2);
			downloadButton.setProgress(task.getProgress());
		} else {
			resource.updateType();
			if (resource.type != 3) {
				downloadButton.setState(0);
			} else {
				downloadButton.setState(1);
			}
		}
		((TextView) holder.views[1]).setText(resource.name);
		((TextView) holder.views[2]).setText(String.format("%dK",
				resource.size / 1000));
		((TextView) holder.views[3]).setText(mContext.getResources()
				.getString(R.string.skin_downloads_time)
				+ resource.flags);
		((ImageView) holder.views[4])
				.setImageResource(markIcons[((EmojiPackage) resource).mark]);
		requestImage(holder, -1, 300);
	}

	@Override
	public void setItemWidth(int width) {
	}

	@Override
	public void setItemHeight(int height) {
	}

	@Override
	public int getItemWidth() {
		// Fixed at 134 dp, for example 268 px at density 2.
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 134,
						mContext.getResources().getDisplayMetrics());
	}

	@Override
	public int getItemHeight() {
		return 0;
	}

	@Override
	public View createItemView() {
		RelativeLayout layout = (RelativeLayout) mInflater.inflate(
				R.layout.emoji_item, null);

		ImageHolder holder = new ImageHolder(this);
		holder.imageView = (ImageView) layout.findViewById(R.id.thumb);
		holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.progressBar = (ProgressBar) layout.findViewById(R.id.progress);
		// The slots are fixed by index: bindItem casts slot 0 to DownloadButton, slots 1 to 3 to
		// TextView and slot 4 to ImageView.
		holder.views = new View[5];
		holder.views[0] = layout.findViewById(R.id.button);
		holder.views[1] = layout.findViewById(R.id.name);
		holder.views[2] = layout.findViewById(R.id.size);
		holder.views[3] = layout.findViewById(R.id.downloads);
		holder.views[4] = layout.findViewById(R.id.mark);
		layout.setTag(holder);
		return layout;
	}
}
