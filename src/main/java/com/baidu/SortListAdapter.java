/*
 * Creates and binds rows for the sort list. createItemView inflates a row whose child views are
 * kept in a SortViewHolder stored as its tag. onItemBound applies per-position state, and bindItem
 * fills the icon and texts from a ResourceItem. highlightPosition shows the page view on one row.
 * dimmedPosition hides a row's contents and fades every row's toggle while it is set. Icons are
 * cached in a SparseArray, keyed by size value or path hash, until clean.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

public final class SortListAdapter extends GridItemSource {
	/**
	 * The row at this value minus one shows its page view; the default of -1 matches no row.
	 */
	private int highlightPosition = -1;
	/**
	 * The row at this index has its contents made invisible; while it is 0 or more, every toggle
	 * is drawn at alpha 51.
	 */
	private int dimmedPosition = -1;
	private Paint tintPaint = new Paint();
	private final boolean stretchIcons;
	private SparseArray bitmapCache;
	private View.OnTouchListener touchListener;

	public SortListAdapter(final Context c,
	                       final View.OnTouchListener optl,
	                       final boolean flag) {
		super(c);
		this.bitmapCache = new SparseArray();
		this.touchListener = optl;
		this.stretchIcons = flag;
	}

	/**
	 * Opens asset (i + 11) in the scale-specific directory, so i = 5 opens file 16. Any exception
	 * yields null.
	 */
	private final Bitmap loadBitmap(final int i) {
		final String s = SysFileManager.getResPath(AppState.sysScale);
		final float densityScale = getDensityScale();
		Bitmap bitmapFactory = null;
		try {
			bitmapFactory = BitmapFactory.decodeStream(mContext.getAssets().open(s + (i + 11) + AppStrings.fileSuffixes[4]));
			if (densityScale != 1.0f) {
				bitmapFactory =
						Bitmap.createScaledBitmap(
								bitmapFactory,
								(int) (bitmapFactory.getWidth() * densityScale),
								(int) (bitmapFactory.getHeight() * densityScale),
								true);
			}
		} catch (final Exception ex) {
			bitmapFactory = null;
		}
		return bitmapFactory;
	}

	/**
	 * For example, an appScale of 1.4 falls in the 1.0 bucket; the ratio 1.4 is outside (0.9,
	 * 1.25), so 1.4 is returned, while 1.5 gives exactly 1.0.
	 */
	public static final float getDensityScale() {
		final float ratio = AppState.appScale / ((AppState.appScale >= 2.0f) ? 2.25f
				: ((AppState.appScale >= 1.5f) ? 1.5f
				: ((AppState.appScale >= 1.0f) ? 1.0f : 0.75f)));
		// ratios close to 1 are treated as no scaling
		return (ratio > 0.9f && ratio < 1.25f) ? 1.0f : ratio;
	}

	@Override
	public void bindItem(final View view, final ResourceItem resourceItem) {
		final SortViewHolder sortViewHolder = (SortViewHolder) view.getTag();
		Bitmap bitmap = null;
		if (resourceItem.size != 0) {
			bitmap = (Bitmap) this.bitmapCache.get(resourceItem.size);
			if (bitmap == null) {
				// The byte cast wraps sizes above 127 to negative values.
				final Bitmap loadBitmap = this.loadBitmap((byte) resourceItem.size);
				if (loadBitmap != null) {
					bitmap = Bitmap.createBitmap(loadBitmap.getWidth(), loadBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					final Canvas canvas = new Canvas(bitmap);
					// The alpha mask drawn with this paint colour gives a one-colour silhouette of
					// the icon.
					this.tintPaint.setColor(-11776948);
					canvas.drawBitmap(loadBitmap.extractAlpha(), 0.0f, 0.0f, this.tintPaint);
					canvas.save(31);
					canvas.restore();
					this.bitmapCache.put(resourceItem.size, bitmap);
				} else {
					// The size value is used as a drawable resource id when no asset loaded.
					final Bitmap decodeResource = BitmapFactory.decodeResource(
							view.getResources(),
							resourceItem.size);
					if (decodeResource != null) {
						bitmap = decodeResource;
						this.bitmapCache.put(resourceItem.size, bitmap);
					}
				}
			}
		} else {
			// With a size of 0, the icon is loaded from the file path and cached under the path's
			// hash code.
			bitmap = (Bitmap) this.bitmapCache.get(resourceItem.path.hashCode());
			if (bitmap == null) {
				final Bitmap decodeFile = BitmapFactory.decodeFile(resourceItem.path);
				if (decodeFile != null) {
					bitmap = decodeFile;
					this.bitmapCache.put(resourceItem.path.hashCode(), bitmap);
				}
			}
		}
		sortViewHolder.icon.setImageBitmap(bitmap);
		sortViewHolder.titleText.setText(resourceItem.name);
		sortViewHolder.descText.setText(resourceItem.label);
	}

	@Override
	public void onItemBound(final View view, final int n) {
		final SortViewHolder sortViewHolder = (SortViewHolder) view.getTag();
		// With highlightPosition 5, only row 4 shows its page view.
		sortViewHolder.pageView.setVisibility((n == this.highlightPosition - 1) ? View.VISIBLE : 8);
		sortViewHolder.titleText.setVisibility((n == this.dimmedPosition) ? 4 : 0);
		sortViewHolder.descText.setVisibility((n == this.dimmedPosition) ? 4 : 0);
		sortViewHolder.icon.setVisibility((n == this.dimmedPosition) ? 4 : 0);
		sortViewHolder.toggleView.setVisibility((n == this.dimmedPosition) ? 4 : 0);
		// 51 out of 255 is 20% opacity, applied to all rows whenever any row is dimmed.
		sortViewHolder.toggleView.setAlpha((this.dimmedPosition >= 0) ? 51 : 255);
		sortViewHolder.infoView.setBackgroundResource((n % 2 != 0) ? R.drawable.list_bkg_odd : R.drawable.list_bkg_even);
		// Position tags let the touch listener find the row from the view it receives.
		sortViewHolder.infoView.setTag(n);
		sortViewHolder.toggleView.setTag(n);
	}

	@Override
	public void setItemWidth(final int n) {
	}

	@Override
	public void setItemHeight(final int n) {
	}

	public void setHighlightPosition(final int pos) {
		this.highlightPosition = pos;
	}

	public void setDimmedPosition(final int pos) {
		this.dimmedPosition = pos;
	}

	@Override
	public void clean() {
		this.bitmapCache.clear();
	}

	@Override
	public int getItemWidth() {
		return 0;
	}

	@Override
	public int getItemHeight() {
		// Fixed row height of 60 dp, converted for the current display density.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, mContext.getResources().getDisplayMetrics());
	}

	@Override
	public View createItemView() {
		final LinearLayout layout = (LinearLayout) this.mInflater.inflate(R.layout.cand_sort_item, null);
		final SortViewHolder holder = new SortViewHolder(this);
		holder.pageView = layout.findViewById(R.id.page);
		holder.infoView = layout.findViewById(R.id.info);
		holder.icon = (ImageView) holder.infoView.findViewById(R.id.icon);
		holder.toggleView = (ImageView) holder.infoView.findViewById(R.id.button);
		holder.titleText = (TextView) holder.infoView.findViewById(R.id.name);
		holder.descText = (TextView) holder.infoView.findViewById(R.id.desc);
		// The whole info area reports touches here, whereas the manage list wires only the
		// checkbox.
		holder.infoView.setOnTouchListener(this.touchListener);
		if (!this.stretchIcons) {
			holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		layout.setTag(holder);
		return layout;
	}
}
