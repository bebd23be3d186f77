/*
 * Plays a short animated tutorial over the input method. It dims the keyboard area except one
 * target region, slides a scaled finger image toward that region, and shows an arrow, a ripple and
 * a caption before dismissing itself. A caller chooses the variant with setMode, which also sets
 * the phase lengths, and loadResources and initBounds prepare the bitmaps and paints. Each onDraw
 * finds the target through updateTargetRect, draws one animation step and schedules the next
 * frame, so step and the anchor, finger and arrow coordinates carry state from one frame to the
 * next. After one full cycle, or when no target is found, run is posted to dismiss the popup.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

/**
 * Operation Hint User Guide.
 */
public class HintGuide extends BasePopupPanel implements Runnable {
	/**
	 *  Hints.
	 */
	public static String[] hints;
	/**
	 * Bitmap resources.
	 */
	private static Bitmap arrow1Bitmap;
	/**
	 *  arrow2.
	 */
	private static Bitmap arrow2Bitmap;
	/**
	 * Max offset.
	 */
	public final static int slideDistance = Math.min(AppState.screenH, AppState.screenW) >> 2;
	/**
	 * Mode.
	 */
	protected byte mode;
	/**
	 * Height of the screen above the canvas clip.
	 */
	protected int clipOffsetY;
	/**
	 * Canvas.
	 */
	protected Canvas canvas;
	/**
	 * Target rect.
	 */
	protected Rect targetRect;
	/**
	 * Step.
	 */
	protected int step;
	/**
	 * Step total.
	 */
	protected int stepTotal;
	/**
	 * Finger bitmap.
	 */
	protected Bitmap fingerBitmap;
	/**
	 * Notice background.
	 */
	private NinePatch bgPatch;
	/**
	 * Paint.
	 */
	protected Paint textPaint;
	/**
	 * Paint.
	 */
	private Paint circlePaint;
	/**
	 * Highlight stroke paint.
	 */
	private Paint strokePaint;
	/**
	 * Alpha Paint.
	 */
	private Paint alphaPaint;
	/**
	 * Hint text paint.
	 */
	private Paint hintTextPaint;
	/**
	 * Hint text theme.
	 */
	private KeyLabel hintTheme;
	/**
	 * Size of the key-preview box drawn in mode 1, taken from the skin layout item the first time
	 * drawHintText runs.
	 */
	private int hintTextW;
	private int hintTextH;
	/**
	 * Height of the candidate view, refreshed by getYOffset; it is zero when there is no candidate
	 * view.
	 */
	private int navHeight;
	/**
	 * Arrow coordinate.
	 */
	private int arrowX2;
	/**
	 * Top of the arrow. In mode 2 drawLabel reads it to place the caption below the arrow, so
	 * drawArrow must run first in each frame.
	 */
	private int arrowY;
	/**
	 * Top of the candidate view in canvas coordinates. getYOffset sets it as a side effect, and
	 * drawArrow and drawHintText use it.
	 */
	private int baseY;

	/**
	 * Finger coordinate.
	 */
	protected int anchorX;
	/**
	 * Point the finger slides toward. drawFingerStep sets it and drawArrow reuses it, so in modes
	 * 0 and 1 it only holds a real position once a finger step has been drawn.
	 */
	protected int anchorY;
	/**
	 * Current finger position. drawRipple moves it during the front phase and draws its circles
	 * there.
	 */
	protected int fingerX;
	protected int fingerY;

	/**
	 * Hint char.
	 */
	private char hintChar;
	/**
	 * Frames in the last phase after the finger arrives, during which the finger slides by
	 * slideDistance and the ripple shows.
	 */
	private int frontSteps;
	/**
	 * Steps of each phase.
	 */
	protected int fadeSteps;
	/**
	 * Frames of the opening highlight phase; setMode sets this to zero.
	 */
	protected int holdSteps;

	/**
	 * Start time.
	 */
	private long startTime;
	/**
	 * Touch time.
	 */
	private long lastTouchTime;
	/**
	 * Highlight alpha.
	 */
	protected int highlightAlpha;
	/**
	 * Arrow alpha.
	 */
	protected int arrowAlpha;
	/**
	 * Completed animation cycles. When onDraw raises it to one, it posts the dismissal.
	 */
	protected int cycleCount;
	/**
	 * Base size of the ripple; the circles use half and a quarter of it. For example, selfScale
	 * 1.5 gives 30, so the radii are 15 and 7.
	 */
	protected int fingerRadius;
	/**
	 * Arrow bitmap for the current mode.
	 */
	private Bitmap arrowBitmap;

	/**
	 * Constructor.
	 * 
	 * @param editor
	 *            editor
	 */
	public HintGuide(EditorPopup editor) {
		super(editor);
	}

	/**
	 * Get hint word.
	 * 
	 * @param mode
	 *            Mode
	 * @return hint text
	 */
	private String getHint(int mode) {
		// Bounds-checked form of getHintText. It returns null when the table is not loaded or has
		// no entry at that index, as with mode + 1 for the second caption line.
		if (hints != null && mode < hints.length)
			return hints[mode];

		return null;
	}

	/**
	 * Count measure height.
	 * 
	 * @param resId
	 *            Resource RES_ID
	 * @return Max content height
	 */
	@Override
	protected int measureHeight(int resId) {
		return 0;
	}

	/**
	 * Set Steps.
	 * 
	 * @param steps
	 *            Steps
	 */
	public void setFrontSteps(int steps) {
		// Each of the three setters recomputes stepTotal as front + fade + hold from the current
		// values of the other two, so the total comes out right in any call order.
		frontSteps = steps;
		stepTotal = steps;
		stepTotal += fadeSteps;
		stepTotal += holdSteps;
	}

	public void setFadeSteps(int steps) {
		fadeSteps = steps;
		stepTotal = steps;
		stepTotal += frontSteps;
		stepTotal += holdSteps;
	}

	public void setHoldSteps(int steps) {
		holdSteps = steps;
		stepTotal = steps;
		stepTotal += frontSteps;
		stepTotal += fadeSteps;
	}

	/**
	 * Set Mode.
	 * 
	 * @param m
	 *            Mode
	 * @param scroll
	 *            Whether mode 3 is shown as mode 2
	 */
	public void setMode(byte m, boolean scroll) {
		// Mode 3 with scroll set becomes mode 2, so it shares mode 2's target, arrow and caption.
		mode = m;
		if (m == 3 && scroll)
			mode = 2;

		// Adjust steps
		if (mode != 2) {
			// Mode 2 keeps its earlier frontSteps (zero on a new instance) and so has no front
			// phase; every other mode gets five front frames. With the calls below, stepTotal ends
			// as 12 for those modes and as 7 for a new mode-2 guide.
			setFrontSteps(5);
		}
		if (mode == 0) {
			disabled = true;
		}
		setHoldSteps(0);
		setFadeSteps(7);

		// These negative starting values are clamped to zero when drawHighlight and drawArrow
		// first use them, and those methods then ramp them up.
		highlightAlpha = -1;
		arrowAlpha = -1;
		cycleCount = 0;
		fingerRadius = (int) (20 * AppState.selfScale);
	}

	/**
	 * Allow or not allow user to show it.
	 * 
	 * @return True when can be shown
	 */
	@Override
	public boolean canShow() {
		return true;
	}

	/**
	 * Prepare windows late.
	 */
	@Override
	protected final void loadConfig() {
	}

	/**
	 * Load resource for library.
	 */
	@Override
	protected void loadResources() {
		// The arrow bitmaps are static, so they are decoded once and shared by every instance. The
		// finger and background belong to each instance, and releaseResources clears them again.
		loadHints();
		if (arrow1Bitmap == null)
			arrow1Bitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.ophint_arrow1);
		if (arrow2Bitmap == null)
			arrow2Bitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.ophint_arrow2);
		if (fingerBitmap == null) {
			fingerBitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.ophint_finger);

		}
		if (bgPatch == null) {
			// extractAlpha keeps only the alpha mask, so the patch is drawn in the colour of the
			// paint passed to draw; drawLabel sets that paint to white first.
			Bitmap bmp = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.mod_key3);
			bgPatch = new NinePatch(bmp.extractAlpha(), bmp.getNinePatchChunk(), null);
		}
	}

	/**
	 * Prepare resource and rect.
	 */
	@Override
	protected void initBounds() {
		textPaint = new Paint();
		textPaint.setTextSize(18 * AppState.selfScale);
		textPaint.setAntiAlias(true);
		circlePaint = new Paint();
		circlePaint.setColor(0xff4392db);
		strokePaint = new Paint();
		strokePaint.setColor(0xff4392db);
		strokePaint.setAlpha(highlightAlpha);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(5.0f);
		alphaPaint = new Paint();
		alphaPaint.setColor(0xff000000);

		// Pick arrow
		switch (mode) {
		case 0:
		case 1:
			arrowBitmap = arrow1Bitmap;
			break;
		case 2:
			arrowBitmap = arrow2Bitmap;
			break;
		default:
			break;
		}
		Matrix matrix = new Matrix();
		// Mode 0 rotates the arrow a quarter turn counter-clockwise into a new bitmap, leaving the
		// shared static arrow unchanged.
		if ((mode == 0) && arrowBitmap != null) {
			matrix.postRotate(-90);
			arrowBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(),
					matrix, true);
		}

		// Start of the touch grace period that onTouchDown checks in mode 0.
		startTime = System.currentTimeMillis();
	}

	/**
	 * Release all resources.
	 */
	@Override
	protected void releaseResources() {
		arrowBitmap = null;
		fingerBitmap = null;
		bgPatch = null;
		textPaint = null;
		circlePaint = null;
		strokePaint = null;
		alphaPaint = null;
		hintTextPaint = null;
		hintTheme = null;
		// Removes any pending run posted by onDraw, so a queued dismissal does not fire after
		// release. The static arrows and hints stay loaded.
		editor.removeCallbacks(this);
	}

	/**
	 * Get offset y.
	 * 
	 * @return offsetY
	 */
	protected final int getYOffset() {
		// Returns the top of the soft keyboard in canvas coordinates. For example, screenH 1920,
		// lastSoftH 800 and clipOffsetY 60 return 1060, and a 100-px candidate view makes baseY
		// 960.
		navHeight = 0;
		if (imeService.candView != null)
			navHeight = imeService.candView.getHeight();
		baseY = AppState.screenH - AppState.lastSoftH - clipOffsetY - navHeight;
		return AppState.screenH - AppState.lastSoftH - clipOffsetY;
	}

	/**
	 * Initial prompt string.
	 */
	protected final void loadHints() {
		// Read only once per process, because the table is static and shared with subclasses.
		if (hints == null) {
			hints = SysFileManager.read(imeService, "hints");
		}
	}

	/**
	 * Get hint text.
	 * 
	 * @return hint text
	 */
	protected String getHintText() {
		// Indexes by mode with no bounds check, unlike getHint.
		return hints != null ? hints[mode] : null;
	}

	/**
	 * Draw black for dimming screen.
	 */
	protected final void drawDimOverlay() {
		// Dims from the top of the candidate view to the bottom of the screen. Because
		// clipOutTarget ran first, the target rect stays undimmed. Alpha 204 of 255 gives about
		// 80% black.
		int lineY = AppState.screenH - AppState.lastSoftH - AppState.candViewH - clipOffsetY;
		Rect drawRect = new Rect(0, lineY, AppState.screenW, AppState.screenH);
		alphaPaint.setAlpha(204);
		canvas.drawRect(drawRect, alphaPaint);
	}

	/**
	 * Clip the target rect out of the canvas.
	 */
	protected final boolean clipOutTarget() {
		// Leaves the difference clip in place; onDraw saves the canvas before this call and
		// restores it after dimming.
		updateTargetRect();
		if (targetRect != null) {
			canvas.clipRect(targetRect, Region.Op.DIFFERENCE);
			return true;
		}
		return false;
	}

	/**
	 * Draw the highlight effect.
	 */
	protected void drawHighlight() {
		// Runs only while step is inside the hold phase. Alpha rises by 255/(holdSteps/2) per
		// frame over the first half and falls over the second; for example, holdSteps 10 gives
		// steps of 51.
		if (targetRect != null && step < fadeSteps + holdSteps) {
			if (highlightAlpha <= 0)
				highlightAlpha = 0;
			// The outline sits 5 px outside the target's top-left and 4 px outside its
			// bottom-right.
			Rect drawRect = new Rect(targetRect.left - 5, targetRect.top - 5, targetRect.right + 4, targetRect.bottom
					+ 4);
			canvas.drawRect(drawRect, strokePaint);
			if (step < holdSteps >> 1) {
				highlightAlpha += 255 / (holdSteps >> 1);
			} else {
				highlightAlpha -= 255 / (holdSteps >> 1);
			}
		}
	}

	/**
	 * Update target rect.
	 */
	protected void updateTargetRect() {
		// Rebuilt on every frame, so if the keyboard or candidates change between frames, the
		// target moves with them.
		if (imeService == null) {
			targetRect = null;
			return;
		}
		targetRect = new Rect();
		int offsetY = getYOffset();
		switch (mode) {
		case 1:
			// Mode 1 targets the key with code '3', or '7' when the last session type is a special
			// kind. A missing key leaves no target, and onDraw then dismisses the guide.
			hintChar = '3';
			if (PlaybackState.isSpecialKind(imeService.sessionState.lastType)) {
				hintChar = '7';
			}
			int index = imeService.keyboardView.keyboard.findKeyByCode((byte) 0, hintChar);
			if (index != -1)
				targetRect.set(imeService.keyboardView.keyboard.keys[index].bounds);
			else
				targetRect = null;
			break;
		case 2:
			if (imeService.candView != null && imeService.candView.candidates != null
					&& imeService.sessionState.lastType != 13) {
				// Takes the middle of the candidate board, from a tenth of a quarter before the
				// first quarter line to a fifth of a quarter past the third, then keeps the left
				// half, or the right half when slot 2 is active. For a 400-px board at left 0:
				// candWidth is 100, the rect is 90..320, and the result is 90..205 or 205..320.
				Rect bounds = imeService.candView.candidates.boardArea;
				if (bounds != null && bounds.width() > 0) {
					int candWidth = bounds.width() / 4;
					targetRect.set(bounds.left + candWidth - candWidth / 10, bounds.top, bounds.left + candWidth * 3
							+ candWidth / 5, bounds.top + bounds.height());
					int leftOffset = targetRect.left;
					boolean isLeftHand = KeyMapper.isActiveSlot(2);
					if (isLeftHand)
						leftOffset += targetRect.width() >> 1;
					int rightOffset = (targetRect.width() >> 1) + leftOffset;
					targetRect.set(leftOffset, targetRect.top, rightOffset, targetRect.bottom);
					// The candidate rect is shifted to baseY rather than to the keyboard top, so
					// the candidate view height is subtracted.
					offsetY -= navHeight;
					break;
				}
			}
			// Reached when there is no candidate view, list or usable board area, or when lastType
			// is 13; the break above skips it.
			targetRect = null;
			break;
		case 0:
			// As in mode 1, a key that is not found leaves targetRect null.
			index = imeService.keyboardView.keyboard.findKeyByCode((byte) 2, 983076);
			if (index != -1)
				targetRect.set(imeService.keyboardView.keyboard.keys[index].bounds);
			else
				targetRect = null;
			break;
		default:
			break;
		}
		// Moves the rect down by the keyboard top from getYOffset, into the canvas coordinates
		// used for clipping and drawing.
		if (targetRect != null)
			targetRect.offset(0, offsetY);
	}

	/**
	 * Notice for mode.
	 */
	protected void drawLabel() {
		// Nothing is drawn without a target or when the target has zero width.
		if (targetRect == null || targetRect.width() == 0)
			return;

		int textX = 0;
		int textY = 0;
		int textW;
		int bgH;
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// One line height plus 2 px. Mode 2 shows two lines, so its background is twice this plus
		// 4*selfScale, and its width is measured from the second line.
		int temp = (int) (Math.ceil(fontMetrics.descent - fontMetrics.ascent) + 2.0);
		if (mode != 2) {
			textW = (int) textPaint.measureText(getHintText());
			bgH = temp;
		} else {
			textW = (int) textPaint.measureText(getHint(mode + 1));
			bgH = (int) (2 * temp + 4 * AppState.selfScale);
		}
		switch (mode) {
		case 0:
			if (AppState.isPortrait) {
				textX = (int) (targetRect.right - 16f * AppState.selfScale - textW);
				textY = (int) (targetRect.bottom + targetRect.height() + AppState.fontOS * AppState.selfScale);
				if (PlaybackState.isSpecialKind(imeService.sessionState.lastType)) {
					textY = targetRect.top - (targetRect.height() >> 1);
				}
			} else {
				textX = (int) (targetRect.right - 16f * AppState.selfScale - textW);
				textY = targetRect.bottom + (targetRect.height() << 1);
				if (PlaybackState.isSpecialKind(imeService.sessionState.lastType)) {
					textY = targetRect.top - (targetRect.height() >> 1);
				}
			}
			break;
		case 2:
			if (AppState.isPortrait) {
				textX = (int) (targetRect.right - textW + 20.0F * AppState.selfScale);
			} else
				textX = (int) (targetRect.right - textW - 30 * AppState.selfScale);

			// Uses arrowY from drawArrow earlier in the same frame, placing the caption two arrow
			// heights plus 10*selfScale below the arrow's top.
			textY = (int) (arrowY + (arrowBitmap.getHeight() << 1) + 10 * AppState.selfScale);
			break;
		case 1:
			if (AppState.isPortrait) {
				textX = (int) (targetRect.right - 30 * AppState.selfScale - textW);
				textY = targetRect.bottom + targetRect.height();
				if (PlaybackState.isSpecialKind(imeService.sessionState.lastType)) {
					textX = targetRect.left - textW;
				}
			} else {
				textX = (int) (targetRect.right - 30 * AppState.selfScale - textW);
				textY = targetRect.bottom + targetRect.height();
				if (PlaybackState.isSpecialKind(imeService.sessionState.lastType)) {
					textX = targetRect.left - textW;
				}
			}
			break;
		default:
			break;
		}
		// Keeps the caption at least 8*selfScale right of the board's left edge; for example,
		// boardL 0 and selfScale 2 give a minimum x of 16.
		if (textX < 8 * AppState.selfScale + AppState.boardL) {
			textX = (int) (AppState.selfScale * 8 + AppState.boardL);
		}
		if (bgPatch != null) {
			// The background extends by padding (four times fontOS) past the text on each side,
			// and runs from one line height above the baseline to bgH below it, less padding.
			int padding = AppState.fontOS * 4;
			int leftTemp = textX - padding;
			int topTemp = textY - temp;
			int rightTemp = leftTemp + textW + (padding << 1);
			int bottomTemp = textY + bgH - padding;
			Rect drawRect = new Rect();
			drawRect.set(leftTemp, topTemp, rightTemp, bottomTemp);
			textPaint.setColor(0xffffffff);
			bgPatch.draw(canvas, drawRect, textPaint);
		}
		textPaint.setColor(0xffffffff);
		canvas.drawText(getHintText(), textX, textY, textPaint);
		if (mode == 2) {
			// The second line sits one line height plus 4*selfScale below the first.
			canvas.drawText(getHint(mode + 1), textX, textY + temp + 4 * AppState.selfScale, textPaint);
		}
	}

	/**
	 * Draw step.
	 */
	protected void drawStep() {
		// With holdSteps 0 and fadeSteps 7, steps 1 to 6 draw the approaching finger, with a
		// ripple on step 6, and the steps after that draw the front phase. A guide with frontSteps
		// 0 draws nothing in that phase.
		if (step - holdSteps < fadeSteps) {
			// Show touch
			if (step == fadeSteps + holdSteps - 1) {
				// Show ripple
				drawRipple(false);
			}
			drawFingerStep();
		} else {
			if (frontSteps > 0) {
				// Show ripple
				drawRipple(true);
				drawFinger();
			}
		}
	}

	/**
	 * Draw finger step.
	 */
	protected void drawFingerStep() {
		// The anchor is an offset from the target rect that depends on mode and orientation. Modes
		// 0 and 1 measure part of it in arrow sizes, so arrowBitmap must be set.
		switch (mode) {
		case 1:
			if (AppState.isPortrait) {
				anchorX = (int) (targetRect.right - 4 * AppState.selfScale - (arrowBitmap.getWidth() >> 1));
				anchorY = (int) (targetRect.bottom - 9 * AppState.selfScale);
				if (PlaybackState.isSpecialKind(imeService.sessionState.lastType)) {
					anchorX = targetRect.right - (arrowBitmap.getWidth() >> 2);
				}

			} else {
				anchorX = (int) (targetRect.right - 16 * AppState.selfScale - (arrowBitmap.getWidth() >> 1));
				anchorY = (int) (targetRect.bottom - 3 * AppState.selfScale);
				if (PlaybackState.isSpecialKind(imeService.sessionState.lastType)) {
					anchorX = targetRect.right - (arrowBitmap.getWidth() >> 1);
				}
			}
			break;
		case 2:
			if (AppState.isPortrait) {
				anchorX = (int) (targetRect.right - AppState.selfScale * 1 - fingerRadius);
				anchorY = (int) (targetRect.top + AppState.selfScale * 11);
			} else {
				anchorX = (int) (targetRect.right - AppState.selfScale * 1 - fingerRadius);
				anchorY = (int) (targetRect.top + AppState.selfScale * 8);
			}
			anchorX += fingerRadius >> 2;
			anchorY += fingerRadius >> 2;
			break;
		case 0:
			if (AppState.isPortrait) {
				anchorX = (int) (targetRect.right - 30 * AppState.selfScale);
				anchorY = (int) (targetRect.top + 24 * AppState.selfScale + (arrowBitmap.getHeight() >> 1));
			} else {

				anchorX = (int) (targetRect.left + 19 * AppState.selfScale + arrowBitmap.getWidth());
				anchorY = targetRect.bottom - (arrowBitmap.getHeight() >> 1);
			}
			break;
		default:
			break;
		}
		// Slide
		int startX = anchorX;
		int startY = anchorY;
		// The finger starts away from the anchor and closes in by 4 px per step in x (2 in mode 0)
		// and 2 px in y. With fadeSteps 7, step 1 is 24 by 12 px away and step 6 is 4 by 2.
		fingerX = startX + ((fadeSteps - (step - holdSteps)) << 2);
		if (mode == 0)
			fingerX = startX + ((fadeSteps - (step - holdSteps)) << 1);
		fingerY = startY + ((fadeSteps - (step - holdSteps)) << 1);
		// Scale
		Matrix matrix = new Matrix();
		float scale = 1.0f;
		// Scale falls by 0.03 per step to 1.0 on the last approach step, for example 1.15 at step
		// 1. A new scaled bitmap is created on every frame.
		scale += 0.03f * (fadeSteps - (step - holdSteps) - 1);
		matrix.setScale(scale, scale);
		Bitmap bmp = Bitmap.createBitmap(fingerBitmap, 0, 0, fingerBitmap.getWidth(), fingerBitmap.getHeight(),
															matrix, true);
		// Draw bitmap
		canvas.drawBitmap(bmp, fingerX, fingerY, null);
	}

	/**
	 * Draw the finger at its current position.
	 */
	private void drawFinger() {
		// Draws the unscaled finger where drawRipple left it; mode 1 also adds the key preview.
		canvas.drawBitmap(fingerBitmap, fingerX, fingerY, null);
		if (mode == 1) {
			drawHintText();
		}
	}

	/**
	 * Draw the hint char above the target key.
	 */
	private void drawHintText() {
		// Skips the final frame and any missing skin data. The paint, theme and box size are built
		// on first use and kept until releaseResources clears them.
		if (mode == 1 && step != stepTotal && targetRect != null && AppState.skinConfig != null && AppState.skinConfig.layout != null
				&& BoardSkin.skinData != null) {
			if (hintTextPaint == null || hintTheme == null) {
				LayoutPart style = AppState.skinConfig.layout.getItem(AppState.skinConfig.layout.originX);
				if (style == null)
					return;
				hintTheme = BoardSkin.skinData.getSlot(style.width);
				if (hintTheme == null)
					return;
				KeyLabel textLabel = BoardSkin.skinData.getSlot(style.height);
				if (textLabel == null)
					return;
				hintTextPaint = new Paint();
				hintTextPaint.setTextAlign(Paint.Align.CENTER);
				hintTextPaint.setStyle(Paint.Style.FILL);
				hintTextPaint.setAntiAlias(true);
				hintTextPaint.setTextSize(textLabel.textSize);
				hintTextPaint.setColor(textLabel.normalColor);
				hintTextW = style.dimensions[0];
				hintTextH = style.dimensions[1];
			}
			// The box is centred on the target horizontally and starts from baseY. At step 10 with
			// fadeSteps 7 and holdSteps 0 it sits 48 px higher, and it is clamped at the top of
			// the canvas.
			int left = targetRect.centerX() - (hintTextW >> 1);
			int right = left + hintTextW;
			// Rises with each step past the highlight phase
			int top = baseY - hintTextH - ((step - fadeSteps - holdSteps) << 4);
			if (top < 0)
				top = 0;
			int bottom = top + hintTextH;
			Rect drawRect = new Rect(left, top, right, bottom);
			hintTheme.drawState(canvas, hintTextPaint, drawRect, false, (byte) 0);
			// The baseline is the box centre plus half the text size, minus fontOS.
			int textY = drawRect.centerY() + ((int) hintTextPaint.getTextSize() >> 1) - AppState.fontOS;
			canvas.drawText(String.valueOf(hintChar), drawRect.centerX(), textY, hintTextPaint);
		}
	}

	/**
	 * Draw panel.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Saved so that the difference clip from clipOutTarget limits only the dim overlay.
		canvas.save();
		this.canvas = canvas;
		// Height of the screen above this canvas, which getYOffset uses to turn screen positions
		// into canvas positions.
		clipOffsetY = AppState.screenH - canvas.getClipBounds().height();
		boolean flag = clipOutTarget();
		if (flag) {
			drawDimOverlay();
		} else {
			editor.post(this);
			return;
		}
		canvas.restore();
		// Order matters here: drawArrow sets arrowY, which drawLabel reads in mode 2.
		if (step < holdSteps) {
			drawHighlight();
		} else if (step > holdSteps) {
			drawStep();
		}
		
		drawArrow();

		drawLabel();

		// Step runs from 0 to stepTotal. Passing the end pauses 480 ms, restarts the cycle with
		// the arrow faded out and, after the first cycle, posts the dismissal instead of another
		// frame; otherwise the next frame is requested after 60 ms.
		if (step <= stepTotal) {
			step++;
			// Repeat finger
			if (step == stepTotal + 1) {
				try {
					Thread.sleep(480);
				} catch (InterruptedException e) {
					// Ignore
				}
				step = 0;
				arrowAlpha = 0;
				cycleCount++;
				if (cycleCount == 1) {
					editor.post(this);
					return;
				}
			}
			editor.postInvalidateDelayed(60);
		}
	}

	/**
	 * Draw arrow.
	 */
	private void drawArrow() {
		if (targetRect == null || arrowBitmap == null)
			return;

		switch (mode) {
		case 0:
			// Modes 0 and 1 place the arrow relative to the finger anchor; mode 2 places it left
			// of the target and 12*selfScale below baseY.
			arrowX2 = anchorX - arrowBitmap.getWidth();
			arrowY = (int) (anchorY - 2 * AppState.selfScale);
			break;
		case 1:
			arrowX2 = anchorX - (arrowBitmap.getWidth() >> 1);
			arrowY = anchorY - arrowBitmap.getHeight();
			break;
		case 2:
			arrowX2 = (int) (targetRect.left - arrowBitmap.getWidth() - AppState.selfScale * 12);
			arrowY = (int) (baseY + AppState.selfScale * 12);
			break;
		default:
			break;
		}
		// Always draw arrow2
		if (mode == 2) {
			canvas.drawBitmap(arrowBitmap, arrowX2, arrowY, null);
		} else if (step >= fadeSteps + holdSteps) {
			if (arrowAlpha <= 0)
				arrowAlpha = 0;
			arrowAlpha += 60;
			if (arrowAlpha > 255)
				arrowAlpha = 255;
			alphaPaint.setAlpha(arrowAlpha);
			canvas.drawBitmap(arrowBitmap, arrowX2, arrowY, alphaPaint);
		}
	}

	/**
	 * Event handler. User touches down.
	 * 
	 * @param x
	 *            Touch x
	 * @param y
	 *            Touch y
	 */
	@Override
	protected final void onTouchDown(int x, int y) {
		// Mode 0 ignores touches during the first second
		if (mode == 0) {
			lastTouchTime = System.currentTimeMillis();
			if (lastTouchTime - startTime > 1000) {
				editor.dismiss();
			}
		} else {
			editor.dismiss();
		}
	}

	/**
	 * Event handler. User touches move.
	 * 
	 * @param x
	 *            Touch x
	 * @param y
	 *            Touch y
	 */
	@Override
	protected final void onTouchMove(int x, int y) {
	}

	/**
	 * Event handler. User touches up.
	 * 
	 * @param x
	 *            Touch x
	 * @param y
	 *            Touch y
	 */
	@Override
	protected final void onTouchUp(int x, int y) {
	}

	/**
	 * Dismiss the hint.
	 */
	@Override
	public final void run() {
		// Posted by onDraw when there is no target or the cycle has finished, so the dismissal
		// happens outside the draw call.
		editor.dismiss();
	}

	/**
	 * Draw ripple effect.
	 */
	protected void drawRipple(boolean flag) {
		// With flag set, each front step moves the finger by slideDistance/frontSteps, left in
		// mode 0 and up otherwise. With 5 front steps it moves on steps 7 to 11, covering about
		// the whole slideDistance.
		if (step < stepTotal && frontSteps > 0 && flag) {
			// Move finger
			if (mode == 0)
				fingerX -= slideDistance / frontSteps;
			else
				fingerY -= slideDistance / frontSteps;
		}
		// The circles appear after the approach, or right away in a guide with no front phase, and
		// sit fontOS below the finger point.
		if (step > fadeSteps + holdSteps || frontSteps == 0) {
			int anchorY2 = fingerY + AppState.fontOS;
			circlePaint.setAlpha(85);
			canvas.drawCircle(fingerX, anchorY2, fingerRadius >> 1, circlePaint);
			circlePaint.setAlpha(255);
			canvas.drawCircle(fingerX, anchorY2, fingerRadius >> 2, circlePaint);
		}
	}
}
