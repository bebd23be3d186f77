/*
 * Shows a finger pressing on one key over the dimmed keyboard, with no arrow and no front slide.
 * The finger image shrinks and grows back over the target, with a ripple and a one-line caption
 * beside it. onDraw steps through seven frames, reverses direction, and after four passes posts
 * the dismissal after 500 ms. updateTargetRect also refreshes the finger's fixed corner point
 * through updateAnchor.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

public class SlideHint extends HintGuide {
	// Finger
	protected Drawable fingerDrawable;
	protected float fingerScale;
	protected int scaledW;
	protected int scaledH;
	/**
	 * Top-left corner of the finger, fixed for the guide and copied into fingerX/fingerY on each
	 * frame.
	 */
	protected int fingerX2;
	protected int fingerY2;
	protected int frameDelay;
	
	/**
	 * When true the finger grows back instead of shrinking; it flips at the end of every
	 * seven-frame pass.
	 */
	protected boolean reversed = false;
	/**
	 * Constructor.
	 * 
	 * @param editor
	 *            editor
	 */
	public SlideHint(EditorPopup editor) {
		super(editor);

	}

	/**
	 * Set Mode.
	 * 
	 * @param m
	 *            Mode
	 * @param scroll
	 *            Unused here
	 */
	@Override
	public void setMode(byte m, boolean scroll) {
		mode = m;

		// Adjust steps
		setHoldSteps(0);
		setFadeSteps(7);
		setFrontSteps(0);
		// Overrides the sum from the setters. onDraw resets step at fadeSteps, so step never
		// reaches 28 and every frame schedules another.
		stepTotal = fadeSteps * 4;

		highlightAlpha = -1;
		cycleCount = 0;
		fingerRadius = (int) (20 * AppState.selfScale);
		frameDelay = 23;
	}

	/**
	 * Load resource for library.
	 */
	@Override
	protected void loadResources() {
		loadHints();
		if (fingerBitmap == null) {
			Bitmap bmp = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.ophint_finger);
			int w = (int) (50 * AppState.selfScale);
			// Sets the width to 50*selfScale and keeps the aspect ratio; for example, selfScale 2
			// and a 200x260 source give 100x130. The source is recycled when a new bitmap was
			// made.
			int h = w * bmp.getHeight() / bmp.getWidth();
			fingerBitmap = Bitmap.createScaledBitmap(bmp, w, h, true);
			if (bmp != fingerBitmap)
				bmp.recycle();
			fingerDrawable = new BitmapDrawable(AppState.appContext.getResources(), fingerBitmap);
		}
	}

	/**
	 * Prepare resource and rect.
	 */
	@Override
	protected void initBounds() {
		super.initBounds();
		textPaint.setColor(0xffffffff);
	}

	/**
	 * Update target rect.
	 */
	@Override
	protected void updateTargetRect() {
		if (imeService == null) {
			targetRect = null;
			return;
		}
		targetRect = new Rect();
		int offsetY = getYOffset();
		// The target is the key with this code; if it is missing there is no target, and onDraw
		// dismisses.
		int index = imeService.keyboardView.keyboard.findKeyByCode((byte) 2, 983050);
		if (index != -1) {
			targetRect.set(imeService.keyboardView.keyboard.keys[index].bounds);
		} else {
			targetRect = null;
		}
		if (targetRect != null) {
			targetRect.offset(0, offsetY);
			updateAnchor();
		}
	}

	/**
	 * Notice for mode.
	 */
	@Override
	protected void drawLabel() {
		// Draws the caption only, with no background, 46*selfScale right of the target and with
		// its baseline at the target's vertical centre.
		int textX = (int) (targetRect.right + 46 * AppState.selfScale);
		int textY = targetRect.centerY();
		canvas.drawText(getHintText(), textX, textY, textPaint);
	}

	/**
	 * Draw step.
	 */
	@Override
	protected void drawStep() {
		// The ripple shows on the last two frames of a shrink pass and the first two of a grow
		// pass; only circles are drawn, since flag is false and frontSteps is zero.
		if ((step >= fadeSteps + holdSteps - 2 && !reversed) || (reversed && step < 2)) {
			// Show ripple
			drawRipple(false);
		}
		drawFingerStep();
	}

	/**
	 * Draw finger step.
	 */
	@Override
	protected void drawFingerStep() {
		int delta = reversed ? (fadeSteps - step) : step;
		fingerX = this.fingerX2;
		fingerY = fingerY2;
		// Scale
		fingerScale = 1.0f - (delta * 0.3f / fadeSteps);
		scaledW = (int) (fingerBitmap.getWidth() * fingerScale);
		scaledH = (int) (fingerBitmap.getHeight() * fingerScale);
		fingerDrawable.setBounds(fingerX, fingerY, fingerX + scaledW, fingerY + scaledH);
		// Draw bitmap
		fingerDrawable.draw(canvas);
	}

	/**
	 * Update anchor point.
	 */
	protected void updateAnchor() {
		if (targetRect == null) {
			return;
		}
		// Uses sysScale, unlike the selfScale used elsewhere in the layout.
		fingerX2 = targetRect.right - (int) (10 * AppState.sysScale);
		fingerY2 = targetRect.bottom - (int) (15 * AppState.sysScale);
	}

	/**
	 * Draw panel.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		this.canvas = canvas;
		clipOffsetY = AppState.screenH - canvas.getClipBounds().height();

		boolean flag = clipOutTarget();
		if (flag) {
			drawDimOverlay();
		} else {
			editor.post(this);
			return;
		}
		canvas.restore();

		drawStep();

		drawLabel();

		if (step <= stepTotal) {
			step++;
			// Repeat finger
			if (step == fadeSteps) {
				step = 0;
				cycleCount++;
				reversed = !reversed;
				if (cycleCount >= 4) {
					editor.postDelayed(this, 500);
					return;
				}
			}
			editor.postInvalidateDelayed(frameDelay);
		}
	}
}
