/*
 * Provides a translucent overlay for resizing and dragging a rectangle whose starting bounds come
 * from the keyboard board in AppState and MiniMapLayout, and writes the result back to
 * MiniMapLayout. loadConfig must run first: it seeds the bounds, decodes the bitmaps and calls
 * layoutRects to build every drawn and hit rectangle. A touch-down fixes touchMode through
 * hitTest. Moves change left, right, top or bottom within the limits from updateSizes and rebuild
 * the rectangles. Touch-up commits the change, switches side or dismisses the editor.
 * prevTop/prevBottom, dragStartX/Y and lastEventTime carry state between these calls.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;

public final class MiniMapEditor extends BasePopupPanel {
	/**
	 * 0:nothing, 1:left, 2:right, 3:top, 4:bottom, 5:cancel, 6:ok(adjust size), 7:move, 8:switch side
	 */
	private int touchMode;

	/**
	 * Drawn handles built by layoutRects, one per edge: index 0 left, 1 right, 2 top, 3 bottom.
	 */
	private Rect[] handleRects;
	private Rect moveRect;

	/**
	 * Previous position, used to compute the scale when a resize ends
	 */
	private int prevTop;
	private int prevBottom;

	private Bitmap backgroundBitmap;

	/**
	 * Rotated copy of adjustBitmap that onDraw uses for the left and right handles; the unrotated
	 * bitmap is used for the top and bottom ones.
	 */
	private Bitmap adjustBitmapRotated;
	private Bitmap adjustBitmap;
	private Bitmap moveBitmap;
	private Bitmap slideBitmap;
	private Bitmap ctrlBitmap;

	/**
	 * Rectangle of the complete button
	 */
	private RectF completeRect;
	private Rect slideRect;

	/**
	 * If the gap along the edge is less than gap, set to edge
	 */
	private int gap;
	/**
	 * Set from a preference flag in loadConfig. When true, the left and right handles and the
	 * slide button are not drawn, those targets and the switch area ignore touches, and a drag
	 * moves the rectangle only vertically.
	 */
	private boolean disabled2 = false;

	/**
	 * Limits, if touches are outside of limits, not change
	 */
	private int maxHeight;

	private int minHeight;

	private int maxWidth;
	private int minWidth;

	/**
	 * Current bounds of the edited area
	 */
	private int top;
	private int bottom;
	private int left;
	private int right;

	/** Screen width left over at the maximum width */
	private int edgeMargin;

	/** Button that switches the mini map to the other side */
	private Rect miniMapRect;

	/** Touch event control */
	private long lastEventTime = 0;
	private long lastReleaseTime = 0;

	/**
	 * These values match the numbering in the touchMode comment; 0 means the touch hit nothing.
	 */
	final static private int TOUCH_LEFT = 0x0001;
	final static private int TOUCH_RIGHT = 0x0002;
	final static private int TOUCH_TOP = 0x0003;
	final static private int TOUCH_BOTTOM = 0x0004;
	final static private int TOUCH_CANCEL = 0x0005;
	final static private int TOUCH_OK = 0x0006;
	final static private int TOUCH_ALLAXIS = 0x0007;
	final static private int TOUCH_MODEEDIT = 0x0008;

	/**
	 * Last touch position during a whole-rectangle drag; 0 means not yet captured, and onTouchUp
	 * resets both to 0.
	 */
	private int dragStartX, dragStartY;

	/**
	 * Created lazily by layoutRects or onTouchDown, started when a drag begins and stopped on
	 * release; its padding also pushes the complete button down.
	 */
	private ArrowAnimator hintAnimator;
	
	/**
	 * Touch zones for the four edges, index order as in handleRects, each as long as its edge so
	 * the whole border is grabbable and not just the small handle.
	 */
	private Rect [] hitRects;

	/**
	 * Constructor for mini map editor
	 * @param editor Container
	 */
	public MiniMapEditor(EditorPopup editor) {
		super(editor);
		// Snap distance for the edges; with appScale 1.5 it is 15 px.
		gap = (int) (10 * AppState.appScale);
	}
	
	/**
	 * Tests targets in a fixed order and the first match wins, so the complete button and slide
	 * button beat the edge zones, and the interior drag comes last. Buttons get a margin of 20
	 * scaled px on every side, e.g. 40 px at appScale 2.
	 */
	private int hitTest(int x, int y) {		
		int r = 0;
		int margin = (int) (20 * AppState.appScale);
		
		if (x >= completeRect.left - margin && x < completeRect.right + margin && y >= completeRect.top - margin && y < completeRect.bottom + margin) {
			r = TOUCH_CANCEL;
		} else if (x >= slideRect.left - margin && x < slideRect.right + margin && y >= slideRect.top - margin && y < slideRect.bottom + margin && !disabled2) {
			r = TOUCH_OK;
		} else if (hitRects[0].contains(x, y) && !disabled2) {
			r = TOUCH_LEFT;
		} else if (hitRects[1].contains(x, y) && !disabled2) {
			r = TOUCH_RIGHT;
		} else if (hitRects[2].contains(x, y)) {
			r = TOUCH_TOP;
		} else if (hitRects[3].contains(x, y)) {
			r = TOUCH_BOTTOM;
		} else if (x >= miniMapRect.left - margin && x < miniMapRect.right + margin
				&& y >= miniMapRect.top - margin && y < miniMapRect.bottom + margin && !disabled2) {
			r = TOUCH_MODEEDIT;
		} else if (x > left && x < right && y < bottom && y > top) {
			r = TOUCH_ALLAXIS;
		}
		
		return r;		
	}

	/**
	 * Limits scale with the screen, e.g. screenW 1080 gives maxWidth 961, minWidth 702 and
	 * edgeMargin 119.
	 */
	private void updateSizes() {
		maxWidth = (AppState.screenW * 89) / 100;
		minWidth = (AppState.screenW * 65) / 100;

		maxHeight = MiniMapLayout.getMaxHeight();
		minHeight = (maxHeight * 65) / 100;

		edgeMargin = AppState.screenW - maxWidth;
	}

	/**
	 * Rebuilds every rectangle from the current left/top/right/bottom, so it must run after any
	 * change to the bounds or the drawing and hit testing go stale.
	 */
	private void layoutRects() {
		handleRects = new Rect[4];
		handleRects[0] = new Rect(left - adjustBitmap.getWidth() / 2, (top + bottom) / 2 - adjustBitmap.getHeight() / 2, left + adjustBitmap.getWidth() / 2, (top + bottom) / 2 + adjustBitmap.getHeight() / 2);
		handleRects[1] = new Rect(right - adjustBitmap.getWidth() / 2, (top + bottom) / 2 - adjustBitmap.getHeight() / 2, right + adjustBitmap.getWidth() / 2, (top + bottom) / 2 + adjustBitmap.getHeight() / 2);
		handleRects[2] = new Rect((left + right) / 2 - adjustBitmap.getHeight() / 2, top - adjustBitmap.getHeight() / 2,
				(left + right) / 2 + adjustBitmap.getWidth() / 2, top + adjustBitmap.getHeight() / 2);
		handleRects[3] = new Rect((left + right) / 2 - adjustBitmap.getHeight() / 2, bottom - adjustBitmap.getHeight() / 2, (left + right) / 2 + adjustBitmap.getWidth() / 2,
				bottom + adjustBitmap.getHeight() / 2);
		
		// Hit areas
		hitRects = new Rect[4];
		final int w = right - left;
		final int h = bottom - top;
		hitRects[0] = new Rect(left - adjustBitmap.getWidth() / 2, (top + bottom) / 2 - h / 2, left + adjustBitmap.getWidth() / 2, (top + bottom) / 2 + h / 2);
		hitRects[1] = new Rect(right - adjustBitmap.getWidth() / 2, (top + bottom) / 2 - h / 2, right + adjustBitmap.getWidth() / 2, (top + bottom) / 2 + h / 2);
		hitRects[2] = new Rect((left + right) / 2 - w / 2, top - adjustBitmap.getHeight() / 2,
				(left + right) / 2 + w / 2, top + adjustBitmap.getHeight() / 2);
		hitRects[3] = new Rect((left + right) / 2 - w / 2, bottom - adjustBitmap.getHeight() / 2, (left + right) / 2 + w / 2,
				bottom + adjustBitmap.getHeight() / 2);

		/* move keys rectangle */
		int moveBitmapHW = moveBitmap.getWidth() / 2;
		int moveBitmapHH = moveBitmap.getHeight() / 2;
		moveRect = new Rect((left + right) / 2 - moveBitmapHW, (top + bottom) / 2 - moveBitmapHH, (left + right) / 2 + moveBitmapHW, (top + bottom) / 2 + moveBitmapHH);
		// Shifts the move arrows up by a quarter of the bitmap height, leaving room below for the
		// complete button.
		moveRect.offset(0, -(moveBitmapHH >> 1));

		/* slide button at the top right corner */
		int slideBitmapHW = slideBitmap.getWidth() / 2;
		int slideBitmapHH = slideBitmap.getHeight() / 2;
		// Centred near (right - 39, top + 40) scaled px, the same centre as the circle onDraw
		// paints behind the slide bitmap.
		slideRect = new Rect((int) (right - 39 * AppState.appScale - slideBitmapHW), (int) (top + 40 * AppState.appScale - slideBitmapHH), (int) (right - 40 * AppState.appScale + slideBitmapHW),
				(int) (top + 40 * AppState.appScale + slideBitmapHH));

		if (miniMapRect == null) {
			miniMapRect = new Rect();
		}

		// Mode 2 puts the switch area 17 scaled px from the left edge and mode 1 puts it the same
		// distance from the board's right edge; any other mode leaves its horizontal position
		// unchanged.
		switch (AppState.miniMapMode) {
		case 2:
			miniMapRect.left = (int) (17 * AppState.appScale);
			miniMapRect.right = miniMapRect.left + ctrlBitmap.getWidth();
			break;
		case 1:
			miniMapRect.right = AppState.boardW - (int) (17 * AppState.appScale);
			miniMapRect.left = miniMapRect.right - ctrlBitmap.getWidth();		
			break;
		default:
			break;
		}		
		// Sets the top edge to screenH minus half of (boardH + the layout bottom), e.g. 2000 -
		// (800 + 100) / 2 = 1550.
		miniMapRect.top = AppState.screenH - ((AppState.boardH + MiniMapLayout.getBottom()) >> 1);
		miniMapRect.bottom = miniMapRect.top + ctrlBitmap.getHeight();

		if (completeRect == null) {
			completeRect = new RectF();
		}

		final int hw = (int) (30 * AppState.appScale);
		final int hh = (int) (12 * AppState.appScale);
		// Centred horizontally at three quarters of the height, e.g. top 1000 and bottom 1600 give
		// a centre y of (1000 + 4800) / 4 = 1450.
		completeRect = new RectF((left + right) / 2 - hw, (top + bottom * 3) / 4 - hh, (left + right) / 2 + hw, (top + bottom * 3) / 4 + hh);

		if (hintAnimator == null) {
			hintAnimator = new ArrowAnimator(editor, imeService, moveRect);
		}
		
		final int pt = hintAnimator.getPadding();
		// Local spacing based on selfScale; it hides the snap field of the same name only inside
		// this method.
		final int gap = (int) (4*AppState.selfScale);
		
		// keep the complete button below the move arrows
		if (moveRect.bottom + pt + gap > completeRect.top) {
			completeRect.offset(0, moveRect.bottom + pt + gap - completeRect.top);
		}
	}

	@Override
	protected int measureHeight(int height) {
		return 0;
	}
	
	@Override
	public boolean canShow() {
		return true;
	}

	@Override
	protected final void loadConfig() {
		// Bounds start from the board edges; prevTop/prevBottom take the same values so the first
		// resize measures its scale against the starting height.
		disabled2 = AppState.prefs.getFlag(2515);
		left = AppState.boardL;
		top = prevTop = AppState.screenH - AppState.boardH - AppState.candViewH;
		right = AppState.boardR;
		bottom = prevBottom = AppState.screenH - MiniMapLayout.getBottom();

		// Bitmaps are decoded only when null, so they are reused on later shows until
		// releaseResources clears them.
		if (adjustBitmapRotated == null || adjustBitmap == null) {
			adjustBitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.minieditadjust);
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			adjustBitmapRotated = Bitmap.createBitmap(adjustBitmap, 0, 0, adjustBitmap.getWidth(), adjustBitmap.getHeight(), matrix, true);
		}

		if (moveBitmap == null) {
			moveBitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.minieditmove);
		}

		if (slideBitmap == null) {
			slideBitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.minieditslide);
		}

		if (ctrlBitmap == null) {
			ctrlBitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.minictrl);
		}

		if (backgroundBitmap == null) {
			// A single translucent black pixel that onDraw stretches over the whole edited
			// rectangle.
			backgroundBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(backgroundBitmap);
			canvas.drawColor(0xB3000000);
			canvas.save();
		}

		layoutRects();
		updateSizes();

		// Clearing this flag lets the first committed change of each session record count 472
		// exactly once in onTouchUp.
		AppState.prefs.setFlag(2513, false);
	}

	@Override
	protected final void loadResources() {
	}

	@Override
	protected void initBounds() {
	}

	@Override
	protected void releaseResources() {
		backgroundBitmap = null;
		slideBitmap = null;
		adjustBitmapRotated = null;
		adjustBitmap = null;
		moveBitmap = null;

		if (handleRects != null) {
			for (int i = 0; i < handleRects.length; i++) {
				handleRects[i] = null;
			}

			handleRects = null;
		}

		moveRect = null;
		completeRect = null;
		slideRect = null;
		
		if (hitRects != null) {
			for (int i = 0; i < hitRects.length; i++) {
				hitRects[i] = null;
			}
			
			hitRects = null;
		}

		if (hintAnimator != null) {
			hintAnimator.release();
			hintAnimator = null;
		}
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Everything up to the restore below is clipped to the screen; the arrows are drawn after
		// it.
		canvas.save();

		canvas.clipRect(0, 0, AppState.screenW, AppState.screenH);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF4392DB);
		paint.setStrokeWidth(1.0f * AppState.appScale);

		// With a null source rect, the 1x1 background bitmap is scaled to fill the current bounds.
		canvas.drawBitmap(backgroundBitmap, null, new Rect(left, top, right, bottom), paint);

		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(right, top, right, bottom, paint);
		canvas.drawLine(left, top, right, top, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		// Indices 2 and 3 (top, bottom) are always drawn; indices 0 and 1 (left, right) only when
		// horizontal editing is enabled.
		for (int i = 0; i < 4; i++) {
			if (i >= 2) {
				canvas.drawBitmap(adjustBitmap, null, handleRects[i], paint);
			} else if (!disabled2) {
				canvas.drawBitmap(adjustBitmapRotated, null, handleRects[i], paint);
			}
		}

		if (!disabled2) {
			// slide button at the top right corner
			paint.setColor(0xCC404042);
			// The circle is drawn twice at one centre, first filled with the paint's default fill
			// style and then as a white outline after the style is switched to stroke.
			canvas.drawCircle(right - 39 * AppState.appScale, top + 40 * AppState.appScale, 15 * AppState.appScale, paint);
			paint.setColor(-1);
			paint.setStrokeWidth(2);
			paint.setStyle(Style.STROKE);
			canvas.drawCircle(right - 39 * AppState.appScale, top + 40 * AppState.appScale, 15 * AppState.appScale, paint);

			canvas.drawBitmap(slideBitmap, null, slideRect, paint);			
		}

		BitmapDrawable drawable = new BitmapDrawable(imeService.getResources(), moveBitmap);
		drawable.setBounds(moveRect);
		drawable.draw(canvas);

		paint.setStyle(Style.FILL);
		paint.setColor(0xCC404042);
		canvas.drawRoundRect(completeRect, 3 * AppState.appScale, 3 * AppState.appScale, paint);
		paint.setStyle(Style.STROKE);
		paint.setColor(-1);
		canvas.drawRoundRect(completeRect, 3 * AppState.appScale, 3 * AppState.appScale, paint);

		paint.setColor(-1);
		paint.setTextSize(12 * AppState.appScale);
		paint.setTextAlign(Align.CENTER);
		paint.setStyle(Style.FILL);
		final FontMetricsInt ff = paint.getFontMetricsInt();
		// Centres the text baseline vertically in the button, e.g. height 48, ff.top -30 and
		// ff.bottom 8 give y = top + (48 - 38) / 2 + 30 = top + 35.
		int y = (int) (completeRect.top + ((completeRect.bottom - completeRect.top - ff.bottom + ff.top) / 2.0f) - ff.top);
		canvas.drawText(imeService.getResources().getString(R.string.mini_map_complete), completeRect.centerX(), y, paint);

		canvas.restore();

		if (hintAnimator != null) {
			hintAnimator.drawArrowsRotated(canvas, moveRect, !disabled2);
		}
	}

	@Override
	public final void onTouchDown(int x, int y) {
		// The mode chosen here holds for the whole gesture; later moves do not hit-test again.
		touchMode = hitTest(x, y);

		lastEventTime = System.currentTimeMillis();

		if (touchMode == TOUCH_ALLAXIS) {
			if (hintAnimator == null) {
				hintAnimator = new ArrowAnimator(editor, imeService, moveRect);
			}

			hintAnimator.start();
		}
	}

	@Override
	public void onTouchMove(int x, int y) {
		// Only the touch-down and commit paths update lastEventTime, so this skips moves during
		// the first 80 ms after touch-down.
		if (System.currentTimeMillis() - lastEventTime < 80) {
			return;
		}

		switch (touchMode) {
		case TOUCH_LEFT:
			// The new width must lie strictly between the limits, otherwise the move is ignored.
			if (minWidth < right - x && right - x < maxWidth) {
				// In mode 2 the left edge may not pass edgeMargin; in other modes it snaps to 0
				// when it comes within gap of the screen edge.
				if (MiniMapLayout.getMiniMapMode() == 2) { 
					if (x > edgeMargin) {
						left = x;
					}
				} else {
					if (x < gap) {
						left = 0;
					} else {
						left = x;
					}
				}
			}

			break;
		case TOUCH_RIGHT:
			if (minWidth < x - left && x - left < maxWidth) {
				// Mirrors the left-edge rule: in mode 1 the right edge stays inside screenW -
				// edgeMargin, otherwise it snaps to screenW within gap.
				if (MiniMapLayout.getMiniMapMode() == 1) {
					if (x < AppState.screenW - edgeMargin) {
						right = x;
					}
				} else {
					if (x > AppState.screenW - gap) {
						right = AppState.screenW;
					} else {
						right = x;
					}
				}
			}

			break;
		case TOUCH_TOP:
			// The top moves only if the new height stays between the limits and the top stays
			// below screenH - maxHeight.
			if (AppState.screenH - y < maxHeight && (bottom - y) > minHeight && (bottom - y) < maxHeight) {
				top = y;
			}

			break;
		case TOUCH_BOTTOM:
			// The bottom snaps to the screen edge once it comes within gap of it.
			if (minHeight < y - top && y - top < maxHeight) {
				bottom = y;

				if (y > AppState.screenH - gap) {
					bottom = AppState.screenH;
				}
			}

			break;
		case TOUCH_ALLAXIS:
			// The first move of a drag only records the start point, so it adds no offset.
			if (dragStartX == 0) {
				dragStartX = x;
			}

			if (dragStartY == 0) {
				dragStartY = y;
			}

			int height = bottom - top;
			int width = right - left;

			// The rectangle moves by the vertical delta while it stays inside the band from
			// screenH - maxHeight to screenH; past either end the height is kept and the rectangle
			// is clamped to that end.
			if ((y + bottom - dragStartY) < AppState.screenH && (y + top - dragStartY) > (AppState.screenH - maxHeight)) {
				top += y - dragStartY;
				bottom += y - dragStartY;
			} else if ((y + bottom - dragStartY) >= AppState.screenH) {
				bottom = AppState.screenH;
				top = AppState.screenH - height;
			} else {
				bottom = AppState.screenH - maxHeight + height;
				top = AppState.screenH - maxHeight;
			}

			dragStartY = y;

			if (!disabled2) {
				// The horizontal delta applies while both edges stay on screen; otherwise the
				// rectangle is pinned to the screen edge it would cross, keeping its width.
				if (x + left - dragStartX > 0 && x + right - dragStartX < AppState.screenW) {
					left += x - dragStartX;
					right += x - dragStartX;
				} else if (left + x - dragStartX <= 0) {
					left = 0;
					right = width;
				} else if (right + x - dragStartX >= AppState.screenW) {
					left = AppState.screenW - width;
					right = AppState.screenW;
				}

				dragStartX = x;
			}

			break;
		}

		// Runs for every mode, including 0, so any accepted move is redrawn at once.
		layoutRects();
		editor.invalidate();
	}

	@Override
	public void onTouchUp(int x, int y) {
		if (touchMode == TOUCH_MODEEDIT) {
			touchMode = 0;
		}

		switch (touchMode) {

		case 0:
			break;
		case TOUCH_LEFT:
		case TOUCH_RIGHT:
		case TOUCH_TOP:
		case TOUCH_BOTTOM:
			// A release within 80 ms of touch-down, or of the last commit, changes nothing.
			if (System.currentTimeMillis() - lastEventTime > 80) {
				if (AppState.prefs != null && !AppState.prefs.getFlag(2513)) {
					AppState.prefs.addCount((short) 472);
					AppState.prefs.setFlag(2513, true);
				}

				// The height change becomes a factor on the layout scale, e.g. 600 px becoming 500
				// px gives 500 / 600, about 0.83; prev values then become the new baseline.
				float scale = (float) (bottom - top) / (prevBottom - prevTop);
				prevTop = top;
				prevBottom = bottom;
				// The last argument is the gap between the bottom edge and the screen bottom, the
				// value loadConfig subtracts from screenH.
				MiniMapLayout.applyLayout(left, MiniMapLayout.getScaleRatio() * scale, right, AppState.screenH - bottom);
				imeService.inputController.dispatchAction(124);
				lastEventTime = System.currentTimeMillis();
			}

			break;
		case TOUCH_CANCEL:
			if (AppState.editor != null) {
				AppState.editor.dismiss();
			}

			break;
		case TOUCH_OK:
			// Tapping the slide button dismisses this editor and reopens the editor popup with
			// handler 17 over the keyboard view.
			if (AppState.prefs != null) {
				AppState.prefs.addCount((short) 474);
			}
			
			AppState.editor.dismiss();
			AppState.editor.setPopupHandler((byte) 17);
			AppState.editor.show(AppState.imeService.keyboardView);
			break;
		case TOUCH_ALLAXIS:
			if (System.currentTimeMillis() - lastEventTime > 80) {
				if (AppState.prefs != null && !AppState.prefs.getFlag(2513)) {
					AppState.prefs.addCount((short) 472);
					AppState.prefs.setFlag(2513, true);
				}

				// After a drag, the side mode follows the edge that crossed edgeMargin. If both
				// edges cross, the side with the larger gap keeps its edge, the other is pulled
				// back to edgeMargin, and the mode is set to match.
				if (MiniMapLayout.getMiniMapMode() == 2) {
					if (left < edgeMargin && right <= AppState.screenW - edgeMargin) {
						MiniMapLayout.setMiniMapMode(1);
					} else if (left < edgeMargin && right > AppState.screenW - edgeMargin) {
						if (left >= AppState.screenW - right) {
							left = edgeMargin;
						}
						else {
							right = AppState.screenW - edgeMargin;
							MiniMapLayout.setMiniMapMode(1);
						}
					}
				} else if (MiniMapLayout.getMiniMapMode() == 1) {
					if (left >= edgeMargin && right > AppState.screenW - edgeMargin) {
						MiniMapLayout.setMiniMapMode(2);
					} else if (left < edgeMargin && right > AppState.screenW - edgeMargin) {
						if (left >= AppState.screenW - right) {
							left = edgeMargin;
							MiniMapLayout.setMiniMapMode(2);
						}
						else {
							right = AppState.screenW - edgeMargin;
						}
					}
				}
				
				// The bounds may have been adjusted just above, so the rectangles are rebuilt
				// before the layout is committed.
				layoutRects();
				
				prevTop = top;
				prevBottom = bottom;
				MiniMapLayout.applyLayout(left, MiniMapLayout.getScaleRatio(), right, AppState.screenH - bottom);

				AppState.miniMapMoved = true;
				
				imeService.inputController.dispatchAction(124);
				lastEventTime = System.currentTimeMillis();
			}

			break;
		case TOUCH_MODEEDIT:
			// Exchange position of minimap.
			left = AppState.screenW - MiniMapLayout.getRight();
			right = AppState.screenW - MiniMapLayout.getLeft();
			MiniMapLayout.setMiniMapMode(MiniMapLayout.getMiniMapMode() % 2 + 1);			
			MiniMapLayout.applyLayout(AppState.screenW - MiniMapLayout.getRight(), MiniMapLayout.getScaleRatio(), AppState.screenW - MiniMapLayout.getLeft(),
					MiniMapLayout.getBottom());
			AppState.imeService.inputController.dispatchAction(124);
			layoutRects();
			break;
		}

		if (hintAnimator != null) {
			hintAnimator.stop();
		}

		// Clearing the drag start lets the next drag capture a fresh start point.
		dragStartX = dragStartY = 0;

		editor.invalidate();
	}
}
