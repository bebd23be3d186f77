package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Draws three fading arrows, redrawn every 100 ms by a daemon timer while running, with alpha
 * levels shifting one step per tick.
 */
public class ArrowAnimator {
	private int arrowWidth, arrowHeight;
	private int margin, spacing;
	private Paint paint;
	private Bitmap arrowBitmap;
	private Rect srcRect, dstRect;
	private Context mContext;
	private Timer timer;
	private TimerTask tickTask;
	/**
	 * The current frame/tick index used to determine which alpha levels to use
	 * for the three arrows
	 */
	byte frame;
	/**
	 * The alpha levels the three arrows cycle through while this
	 * ArrowAnimator is active
	 */
	static final int[] ALPHA_LEVELS = { 250, 215, 170, 135, 100, 65, 30 };
	/** Whether we are running the animation */
	private boolean running;
	/** The view to invalidate when animation changes alpha */
	View view;
	/** The re-draw region for auto time invalidate */
	Rect bounds;
	/** Whether the arrows of the current animation run point in four directions */
	boolean reverse;

	/**
	 * Constructs an {@link ArrowAnimator} tied to the Context and to the
	 * specific View. Detail initialization happens in {@link #init()}
	 * 
	 * @param parent
	 *            the view to be invalidated/re-draw for time tick
	 * @param ctx
	 *            the context to fetch resources from
	 * @param bounds
	 *            the initial re-draw region
	 */
	public ArrowAnimator(View parent, Context ctx, Rect bounds) {
		this.view = parent;
		mContext = ctx;
		this.bounds = new Rect(bounds);
		init();
	}

	/**
	 * Gets the alpha for the frame specified. The return values are mapped from
	 * {@link #ALPHA_LEVELS}
	 * 
	 * @param frame
	 *            the key frame to get as discrete time step
	 * @return the alpha for the <code>frame</code>
	 */
	private int alphaFor(int frame) {
		// The frame index stays small, so the modulo wraps frame+1 and frame+2 back into the
		// table; for example frame 6 gives 6, 0 and 1.
		final int idx = frame % ALPHA_LEVELS.length;
		return ALPHA_LEVELS[idx];
	}

	private void init() {
		frame = 0;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		arrowBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.minimap_edit_arrow);
		// This must run before any drawing, because margin, spacing and the arrow size are all
		// derived here.
		updateScale();
		srcRect = new Rect(0, 0, arrowBitmap.getWidth(), arrowBitmap
				.getHeight());
		running = false;
	}

	private void updateScale() {
		// Scaling is computed once and then cached; zero means not yet set. If AppState.selfScale
		// truncates the width to 0, it is recomputed on every call.
		if (arrowWidth == 0) {
			arrowWidth = (int) (9 * AppState.selfScale);
			arrowHeight = (int) (16 * AppState.selfScale);
			margin = (int) (10 * AppState.selfScale);
			spacing = (int) (9 * AppState.selfScale);
		}
	}

	/**
	 * Draw 3 synthesized arrows onto the <code>canvas</code>, with the draw
	 * region defined in <code>rect</code> as its half width/height
	 * 
	 * @param canvas
	 *            the source canvas to draw on
	 * @param rect
	 *            the region being hosted
	 */
	public void drawArrows(Canvas canvas, Rect rect) {
		if (dstRect == null) {
			dstRect = new Rect();
		}
		// Coordinates are relative to a canvas already translated to the rect center. The first
		// arrow starts margin plus half the width out from the center and is centered vertically
		// on the axis.
		int x = margin + (rect.width() >> 1);
		int y = -(arrowHeight >> 1);
		// The outermost arrow uses frame, and inner arrows use later frames, so the bright level
		// appears to travel outward as frame advances.
		paint.setAlpha(alphaFor(frame + 2));
		dstRect.set(x, y, x + arrowWidth, y + arrowHeight);
		canvas.drawBitmap(arrowBitmap, srcRect, dstRect, paint);
		x += spacing;
		paint.setAlpha(alphaFor(frame + 1));
		dstRect.set(x, y, x + arrowWidth, y + arrowHeight);
		canvas.drawBitmap(arrowBitmap, srcRect, dstRect, paint);
		x += spacing;
		paint.setAlpha(alphaFor(frame));
		dstRect.set(x, y, x + arrowWidth, y + arrowHeight);
		canvas.drawBitmap(arrowBitmap, srcRect, dstRect, paint);
	}

	/**
	 * Draw rotated copies of the 3 synthesized arrows onto the
	 * <code>canvas</code>, with the draw region defined in <code>rect</code>
	 * as its half width/height. The arrows point to 2 or 4 directions,
	 * controlled by the <code>reverse</code> flag.
	 * 
	 * @param canvas
	 *            the source canvas to draw on
	 * @param rect
	 *            the region being hosted
	 * @param reverse
	 *            whether the arrows point in 4 directions instead of 2
	 */
	public void drawArrowsRotated(Canvas canvas, Rect rect, boolean reverse) {
		// Nothing is drawn unless start() has been called. The last rect and reverse flag are
		// stored so the tick task can invalidate the right area.
		if (running) {
			bounds.set(rect);
			this.reverse = reverse;
			int from, step;
			// Without reverse the loop draws at 90 and 270 degrees, which is two opposite
			// directions. With reverse it draws at 0, 90, 180 and 270 degrees.
			if (!reverse) {
				from = 90;
				step = 180;
			} else {
				from = 0;
				step = 90;
			}
			for (int a = from; a < 360; a += step) {
				canvas.save();
				canvas.translate(rect.centerX(), rect.centerY());
				canvas.rotate(a);
				drawArrows(canvas, rect);
				canvas.restore();
			}
		}
	}

	/**
	 * Releases the resources held by this animator
	 */
	public void release() {
		stop();
		// After a release the bitmap is null, so drawArrows must not be called again on this
		// instance.
		if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
			arrowBitmap.recycle();
			arrowBitmap = null;
		}
	}

	/**
	 * @return the padding used around the bounds for auto invalidation
	 */
	public int getPadding() {
		updateScale();
		// Padding covers the margin plus three arrow widths. This reserves more than the margin
		// plus two spacings plus one width that the arrows actually use.
		return margin + 3 * arrowWidth;
	}

	public void start() {
		if (!running) {
			timer = new Timer(true);
			tickTask = new ArrowTickTask(this);
			// The timer is created as a daemon, and the first tick fires immediately.
			timer.schedule(tickTask, 0, 100);
			running = true;
		}
	}

	public void stop() {
		// Resetting frame makes the next start() begin again at full alpha for the outer arrow.
		frame = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (tickTask != null) {
			tickTask.cancel();
			tickTask = null;
		}
		running = false;
	}

}
