/*
 * Produces a Bitmap for a resource item according to its type code. load dispatches to decoding a
 * drawable by id, decoding the file at path (used for both the GIF and bitmap types), drawing the
 * text held in path, or fetching an emoji bitmap through EmojiLoader at the system scale. The two
 * decode routes use the constraint rectangle to pick a subsample size, and a null or non-positive
 * constraint decodes at full size. An unknown type code gives null.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.baidu.input.pub.AppState;

public class BitmapSource extends ResourceItem {
	public static final byte
		RES_DRAWABLE = 1,
		RES_SHAPE    = 2,
		RES_GIF      = 3,
		RES_EMOJI    = 4,
		RES_BITMAP   = 5;

	/**
	 * Set by the constructor but not read by any loading route here.
	 */
	public String uid;
	public int    type;

	public BitmapSource(int kind, String simName) {
		this.type = kind;
		this.uid = simName;
	}

	private Bitmap decodeResource(Context context, Rect constraints) {
		BitmapFactory.Options opts = null;
		if ((constraints != null)
				&& (constraints.width() > 0)
				&& (constraints.height() > 0)) {
			opts = new BitmapFactory.Options();
			// First pass reads only the image dimensions, so the sample size can be picked before
			// any pixels are decoded.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(
					context.getResources(), id, opts);
			opts.inSampleSize = 1;
			// Sampling grows only while both dimensions stay above the constraint at the next
			// size: for a 400x300 image in 100x100, step 2 gives 200x150 and passes, but step 3
			// gives 133x100 and fails, so the result is 2.
			while (((opts.outWidth / (opts.inSampleSize + 1)) > constraints.width())
					&& ((opts.outHeight / (opts.inSampleSize + 1)) > constraints.height())) {
				opts.inSampleSize += 1;
			}
			opts.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeResource(context.getResources(), id, opts);
	}

	private Bitmap decodeFile(Context context, Rect constraints) {
		BitmapFactory.Options opts = null;
		Bitmap ret = null;
		// Without a path nothing is decoded and null is returned.
		if (path != null) {
			if ((constraints != null)
					&& (constraints.width() > 0)
					&& (constraints.height() > 0)) {
				opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				opts.inSampleSize = 1;
				while (((opts.outWidth / (opts.inSampleSize + 1)) > constraints.width())
						&& ((opts.outHeight / (opts.inSampleSize + 1)) > constraints.height())) {
					opts.inSampleSize += 1;
				}
				opts.inJustDecodeBounds = false;
			}
			ret = BitmapFactory.decodeFile(path, opts);
		}
		return ret;
	}

	/**
	 * path carries the text here; it is split into lines, and with limit 0 any trailing empty
	 * lines are dropped.
	 */
	private Bitmap renderText(Context context, Rect constraints) {
		Bitmap effect =
				(path == null) ? null : renderFromString(context, constraints, path.split("\n", 0));
		return effect;
	}

	private Bitmap renderFromString(Context context, Rect constraints, String[] lines) {
		// Text is drawn in black at 20dp. The bitmap is as wide as the widest line and each line
		// takes textSize times 16/15, so three lines at 30px give a height of 96.
		float baseTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				context.getResources().getDisplayMetrics());
		float targetFontSize = baseTextSize;
		Paint fill = new Paint();
		fill.setTextSize(targetFontSize);
		fill.setTextAlign(Paint.Align.LEFT);
		fill.setAntiAlias(true);
		fill.setColor(Color.BLACK);
		float targetWidth = 0.F;
		int len = lines.length;
		for (int i = 0; i < len; i++) {
			float width = fill.measureText(lines[i]);
			targetWidth = (width > targetWidth) ? width : targetWidth;
		}
		float targetHeight = fill.getTextSize() * lines.length * 16.F / 15.F;
		// Bold is chosen only when the measured text is more than twice the constraint in either
		// direction; the sizes were measured before this change.
		if ((constraints != null)
				&& ((targetWidth > (constraints.width() * 2))
						|| (targetHeight > (constraints.height() * 2)))) {
			fill.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			fill.setTypeface(Typeface.DEFAULT);
		}
		// One extra pixel covers the fraction lost when the float sizes are truncated.
		Rect bounds = new Rect(0, 0, (int) targetWidth + 1, (int) targetHeight + 1);
		// The text size has not changed, so this is half the gap between the rounded-up width and
		// the text width: 120.4 gives a 121-pixel width and x = 0.
		int x = (int) ((bounds.width() - targetWidth * fill.getTextSize() / targetFontSize) / 2.F);
		// The first baseline sits at 9/10 of the text size from the top.
		int y = (int) (fill.getTextSize() * 9.F / 10.F);
		Bitmap effect = (bounds.width() > 0) && (bounds.height() > 0)
				? Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888)
				: null;
		if (effect != null) {
			Canvas canvas = new Canvas(effect);
			for (String line : lines) {
				canvas.drawText(line, x, y, fill);
				// Later baselines move down by textSize times 16/15, truncated to whole pixels.
				y += (int) (fill.getTextSize() * 16.F / 15.F);
			}
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}
		return effect;
	}

	private Bitmap loadScaled(Context context, Rect constraints) {
		Bitmap loaded = null;
		try {
			loaded = EmojiLoader.getInstance().loadBitmap(id, AppState.sysScale);
		} catch (Exception e) {
			loaded = null;
		}
		return loaded;
	}

	public Bitmap load(Context context, Rect constraints) {
		Bitmap ret = null;
		switch (type) {
		case RES_DRAWABLE:
			ret = decodeResource(context, constraints);
			break;
		case RES_SHAPE:
			ret = renderText(context, constraints);
			break;
		case RES_GIF:
			ret = decodeFile(context, constraints);
			break;
		case RES_EMOJI:
			ret = loadScaled(context, constraints);
			break;
		case RES_BITMAP:
			ret = decodeFile(context, constraints);
			break;
		}
		return ret;
	}
}
