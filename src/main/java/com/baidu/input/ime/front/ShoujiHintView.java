/*
 * Full-window overlay that dims the screen, rings an anchor view with a white circle, its icon and
 * a star above it, and draws two lines of hint text over a target view with a label button below
 * them. The anchor and target positions are read in window coordinates on the first draw and
 * cached until the size changes. Every touch goes to MarkTouchHandler with the label rectangle,
 * and a click on it asks QuickInputView to remove the hint. release recycles the icon bitmap and
 * drops the view references.
 */
package com.baidu.input.ime.front;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

public class ShoujiHintView extends View implements ClickCallback {
	
	private Context mContext;
	private HintViewMetrics metrics;
	private Rect anchorRect, targetRect, hintRect;
	
	private Bitmap shoujiBitmap, starBitmap;

	private View anchorView, targetView;
	private Paint paint;
	private QuickInputView quickInputView;
	private MarkTouchHandler markButton;

	public ShoujiHintView(Context context,
			View anchor, View target, QuickInputView view) {
		super(context);
		mContext = context;
		anchorView = anchor;
		shoujiBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.front_quickinput_shouji);
		
		starBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.float_shouji_hint_star);

		targetView = target;

		quickInputView = view;

		metrics = new HintViewMetrics(this);

		paint = new Paint();
		paint.setColor(0xFFFFFFFF);
		paint.setAntiAlias(true);
		paint.setTextSize(metrics.textSize);

		markButton = new MarkTouchHandler(mContext, this);
	}
	
	private int drawHintText(Canvas canvas) {
	    paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(getResources().getString(R.string.float_shouji_text1), targetRect.centerX(), targetRect.top
                + metrics.textOffsetY, paint);
        canvas.drawText(getResources().getString(R.string.float_shouji_text2), targetRect.centerX(), targetRect.top
                + metrics.textOffsetY + (metrics.textSize << 1), paint);
        // Returns the second line's baseline plus one text size, the point the label is placed
        // from; e.g. target top 100, offset 72 and size 16 give 100 + 72 + 32 + 16 = 220.
        return targetRect.top + metrics.textOffsetY + (metrics.textSize << 1) + metrics.textSize;
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event is consumed, so views under the overlay receive no touches while it is
        // shown.
        markButton.handleTouch(event, this, hintRect);
        return true;
    }	
	
	@Override
    public void onMarkClick() {
	    if (quickInputView != null) quickInputView.removeHint();
	}

    public void release() {
        if (shoujiBitmap != null && !shoujiBitmap.isRecycled()) {
            shoujiBitmap.recycle();
            shoujiBitmap = null;
        }
        anchorView = null;
        targetView = null;
        quickInputView = null;
        // Resetting the handler also removes this view as its callback.
        if (markButton != null) markButton.reset();
    }

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xD8000000);

		// The anchor is measured only on the first draw after creation or a size change; after
		// release anchorView is null and this step is skipped.
		if (anchorView != null && anchorRect == null) {
			int left, top;

			final int[] location = new int[2];
			anchorView.getLocationInWindow(location);
			left = location[0];
			top = location[1];

			int right = left + anchorView.getWidth();
			int bottom = top + anchorView.getHeight();

			anchorRect = new Rect(left, top, right, bottom);
		}

		if (anchorRect != null && shoujiBitmap != null && !shoujiBitmap.isRecycled()) {
			canvas.drawCircle(anchorRect.centerX(), anchorRect.centerY(),
					((anchorView.getWidth() - anchorView.getPaddingLeft()) >> 1) + 8 * AppState.sysScale, paint);

			canvas.drawBitmap(shoujiBitmap, anchorRect.left + anchorView.getPaddingLeft(),
					anchorRect.top + anchorView.getPaddingTop(), null);
			
			// star above the anchor
			if (starBitmap != null && !starBitmap.isRecycled()) {
				// The star is centred horizontally on the anchor and sits 10 scaled units above
				// its top.
				canvas.drawBitmap(starBitmap, anchorRect.centerX() - (starBitmap.getWidth() >> 1),
						anchorRect.top - starBitmap.getHeight() - 10 * AppState.sysScale, null);
			}
		}

		// The target position is cached the same way as the anchor's.
		if (targetRect == null) {
			int left, top;

			final int[] location = new int[2];
			targetView.getLocationInWindow(location);
			left = location[0];
			top = location[1];

			int right = left + targetView.getWidth();
			int bottom = top + targetView.getHeight();

			targetRect = new Rect(left, top, right, bottom);
		}

		if (targetRect != null) {
		    int bottom = drawHintText(canvas);
			if (hintRect == null) {
				int left = targetRect.centerX() - (metrics.hintWidth >> 1);
				// The label's top is half its height above the returned bottom, then 20 scaled
				// units lower; e.g. bottom 220 and height 35 at scale 1 give 220 - 17 + 20 = 223.
				int top = bottom - (metrics.hintHeight >> 1) + (int) (20*AppState.sysScale);
				
				hintRect = new Rect(left, top, left+metrics.hintWidth, top+metrics.hintHeight);
			}
			
            markButton.drawLabel(canvas, getResources().getString(R.string.float_hint_kown),
                    hintRect, metrics.textSize, paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Clearing the cached rectangles makes the next draw measure the views again.
		anchorRect = null;
		targetRect = null;
		hintRect = null;
	}
}
