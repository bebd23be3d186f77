/*
 * Creates and binds rows for the manage list. createItemView inflates a row and keeps its child
 * views in a ManageViewHolder stored as the row's tag. onItemBound then sets visibility, striping
 * and position tags, and bindItem fills the icon, texts and checkbox from a ResourceItem. A
 * decoded icon is cached in a SparseArray and reused until clean empties it. The cache key is the
 * item's size value, or the hash of its path when size is 0. Asset icons are rescaled by
 * getDensityScale and redrawn as a single-colour silhouette.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

public class ManageListAdapter extends GridItemSource {
	private int highlightPosition = -1;
	private int dimmedPosition = -1;
	private Paint tintPaint = new Paint();
	/**
	 * When false, icons are stretched with FIT_XY.
	 */
	private final boolean stretchIcons;
	/**
	 * Size values and path hash codes share this one array as keys.
	 */
	private SparseArray bitmapCache;
	private View.OnTouchListener touchListener;
	public ManageListAdapter(Context c, View.OnTouchListener optl, boolean flag) {
		super(c);
		this.bitmapCache = new SparseArray();
		this.touchListener = optl;
		this.stretchIcons = flag;
	}
	/**
	 * The asset name is the scale-specific resource directory plus (i + 11) plus a suffix, so i =
	 * 3 opens file 14. Any exception, including a missing asset or a null decode reaching
	 * createScaledBitmap, yields null.
	 */
	private final Bitmap loadBitmap(final int i) {
		final String s = SysFileManager.getResPath(AppState.sysScale);
		final float densityScale = getDensityScale();
		Bitmap bitmapFactory = null;
		try {
			bitmapFactory = BitmapFactory
					.decodeStream(mContext.getAssets().open(
							s + (i + 11) + AppStrings.fileSuffixes[4]));
			if(densityScale != 1.0f) {
				bitmapFactory =
						Bitmap.createScaledBitmap(
								bitmapFactory,
								(int) (bitmapFactory.getWidth() * densityScale),
								(int) (bitmapFactory.getHeight() * densityScale),
								true
						);
			}
		} catch(final Exception ex) {
			bitmapFactory = null;
		}
		return bitmapFactory;
	}
	/**
	 * Divides appScale by its bucket (2.25, 1.5, 1.0 or 0.75). For example, 3.0 gives 1.333, which
	 * is returned as is. An appScale of 1.7 gives 1.133, which snaps to 1.0, and 2.0 gives 0.889,
	 * which is kept.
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
		final ManageViewHolder manageViewHolder = (ManageViewHolder) view
				.getTag();
		Bitmap bitmap = null;
		if(resourceItem.size != 0) {
			bitmap = (Bitmap) this.bitmapCache.get(resourceItem.size);
			if(bitmap == null) {
				// The byte cast keeps the low 8 bits as a signed value, so a size of 200 becomes
				// -56.
				final Bitmap loadBitmap = this.loadBitmap((byte) resourceItem.size);
				if(loadBitmap != null) {
					bitmap = Bitmap.createBitmap(loadBitmap.getWidth(),
							loadBitmap.getHeight(), Bitmap.Config.ARGB_8888);
					final Canvas canvas = new Canvas(bitmap);
					// extractAlpha yields an alpha-only mask, which is painted in this colour, so
					// every opaque pixel takes the one tint.
					this.tintPaint.setColor(-11776948);
					canvas.drawBitmap(loadBitmap.extractAlpha(), 0.0f, 0.0f,
							this.tintPaint);
					// The save and restore pair leaves the canvas state as it was.
					canvas.save(31);
					canvas.restore();
					this.bitmapCache.put(resourceItem.size, bitmap);
				} else {
					// If no asset loads, the size value is tried as an Android drawable resource
					// id; a failure leaves the icon empty and uncached.
					final Bitmap decodeResource = BitmapFactory.decodeResource(
							view.getResources(), resourceItem.size);
					if(decodeResource != null) {
						bitmap = decodeResource;
						this.bitmapCache.put(resourceItem.size, bitmap);
					}
				}
			}
		} else {
			// With a size of 0, the icon is decoded from the file path and keyed by the path's
			// hash; a failed decode is retried on the next bind.
			bitmap = (Bitmap) this.bitmapCache.get(resourceItem.path.hashCode());
			if(bitmap == null) {
				final Bitmap decodeFile = BitmapFactory
						.decodeFile(resourceItem.path);
				if(decodeFile != null) {
					bitmap = decodeFile;
					this.bitmapCache.put(resourceItem.path.hashCode(), bitmap);
				}
			}
		}
		manageViewHolder.icon.setImageBitmap(bitmap);
		manageViewHolder.titleText.setText(resourceItem.name);
		manageViewHolder.descText.setText(resourceItem.label);
		manageViewHolder.checkBox.setChecked(resourceItem.checked);
	}
	@Override
	public void onItemBound(final View view, final int n) {
		final ManageViewHolder manageViewHolder = (ManageViewHolder) view.getTag();
		// Visibility 8 is GONE, 4 is INVISIBLE and 0 is VISIBLE; the page view is always hidden in
		// this list.
		manageViewHolder.pageView.setVisibility(8);
		manageViewHolder.titleText.setVisibility((n == this.dimmedPosition) ? 4 : 0);
		manageViewHolder.descText.setVisibility((n == this.dimmedPosition) ? 4 : 0);
		manageViewHolder.icon.setVisibility((n == this.dimmedPosition) ? 4 : 0);
		manageViewHolder.checkBox.setVisibility((n == this.dimmedPosition) ? 4 : 0);
		// Odd and even rows alternate backgrounds, so row 0 uses the even drawable.
		manageViewHolder.infoView.setBackgroundResource((n % 2 != 0) ? R.drawable.list_bkg_odd : R.drawable.list_bkg_even);
		// Position tags let the touch listener read the row index from the view it receives.
		manageViewHolder.infoView.setTag(n);
		manageViewHolder.checkBox.setTag(n);
	}
	@Override
	public void setItemWidth(int width) {}
	@Override
	public void setItemHeight(int height) {}
	public void setHighlightPosition(int pos) {
		this.highlightPosition = pos;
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
		// 60 dp converted to pixels, for example 120 px at a density of 2.0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				60f, mContext.getResources().getDisplayMetrics());
	}
	@Override
	public View createItemView() {
		final LinearLayout layout = (LinearLayout) this.mInflater.inflate(
				R.layout.cand_manage_item, null);
		final ManageViewHolder manageViewHolder = new ManageViewHolder(this);
		manageViewHolder.pageView = layout.findViewById(R.id.page);
		manageViewHolder.infoView = layout.findViewById(R.id.info);
		manageViewHolder.icon = (ImageView) manageViewHolder.infoView
				.findViewById(R.id.icon);
		manageViewHolder.checkBox = (CheckBox) manageViewHolder.infoView
				.findViewById(R.id.button);
		manageViewHolder.checkBox.setButtonDrawable(R.drawable.flaunch_checkbox_style);
		manageViewHolder.titleText = (TextView) manageViewHolder.infoView
				.findViewById(R.id.name);
		manageViewHolder.descText = (TextView) manageViewHolder.infoView
				.findViewById(R.id.desc);
		// Only the checkbox reports touches, to the listener passed in (CandidateManageView).
		manageViewHolder.checkBox.setOnTouchListener(touchListener);
		if(!this.stretchIcons) {
			manageViewHolder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		layout.setTag(manageViewHolder);
		return layout;
	}
}
