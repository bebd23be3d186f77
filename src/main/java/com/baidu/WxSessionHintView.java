/*
 * Full-screen hint overlay drawn inside an EditorPopup: a translucent black backdrop, a title,
 * three numbered step bubbles and a confirm button. onDraw lays these out top-down from startY,
 * threading currentY through drawTitle, drawSteps and drawConfirmButton in that order. hintTexts
 * holds the title at index 0, the steps at 1 to 3 and the button label at 4. loadResources must
 * run before drawing, and releaseResources recycles the bitmaps. Pressing and releasing on the
 * button stores 3 under data key 1703 and dismisses the popup.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

public class WxSessionHintView extends BasePopupPanel {
	// the constants
	private final static int STEP_COUNT = 3;
	private final static int CIRCLE_COLOR = 0xff699700;
	private final static int TEXT_COLOR = 0xff415e00;
	
	private EditorPopup editorPopup;
	// the regions beginning Y position
	private int startY;
	// variables to calculate coordinates
	private int paddingH, rowSpacing, textGap, itemHeight2, circleRadius;
	// the drawing item region
	private Rect itemRect, buttonRect;
	// the item drawable
	private NinePatch bubbleBackground;
	// the hand drawable
	private Bitmap handBitmap;
	// the know button
	private Bitmap knowBitmap;
	// current drawing y position
	private int currentY;
	// the drawable painter
	private Paint paint;
	// whether pressed the know button
	private boolean pressed;
	// the hint texts 
	private String[] hintTexts;
	
	public WxSessionHintView(EditorPopup editorPopup) {
		super(editorPopup);
		this.editorPopup = editorPopup;
	}
	
	@Override
	protected int measureHeight(int contentHeight) {
		return 0;
	}
	
	@Override
	public boolean canShow() {
		return true;
	}

	@Override
	protected void loadConfig() {
	}

	@Override
	protected final void loadResources() {
		// Every metric is a base value times AppState.sysScale, truncated to int; at sysScale 2,
		// paddingH is 36, circleRadius 22, textGap 20 and itemHeight2 104.
		paddingH = (int)(18 * AppState.sysScale);
		rowSpacing = (int)(20 * AppState.sysScale);
		textGap = (int)(10 * AppState.sysScale);
		itemHeight2 = (int)(52 * AppState.sysScale);
		circleRadius = (int)(11 * AppState.sysScale);		
		itemRect = new Rect();
		
		// Centres the block vertically: screen height minus 4.5 rows of itemHeight2 + rowSpacing,
		// halved. Example: screenH 1280 at sysScale 2 gives rows of 144, 144 * 4.5 = 648, and
		// (1280 - 648) >> 1 = 316.
		startY = (int)(AppState.screenH - (itemHeight2 + rowSpacing) * (STEP_COUNT + 1.5f));
		startY = startY >> 1;
		pressed = false;
		// Because releaseResources nulls hintTexts, each load after a release rereads the file.
		if (hintTexts == null) {
			hintTexts = SysFileManager.read(imeService, "wx_session_hint");
		}
		Bitmap temp = BitmapFactory.decodeResource(imeService.getResources(),
				R.drawable.wxhint_item);
		bubbleBackground = new NinePatch(temp, temp.getNinePatchChunk(), null);
		
		handBitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.wxhint_hand);
		knowBitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.wxhint_know);
		
		// The paint is built once and kept across releases; each draw method overwrites its
		// colour, size and alignment anyway.
		if (paint == null) {
			paint = new Paint();
			paint.setColor(0xffffffff);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(12.0f * AppState.selfScale);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
		}
	}
	
	@Override
	protected void initBounds() {
	}
	
	@Override
	protected void releaseResources() {
		bubbleBackground = null;
		hintTexts = null;
		// After recycle, neither bitmap can be drawn, so onDraw must not run again until
		// loadResources decodes new ones.
		handBitmap.recycle();
		knowBitmap.recycle();
		if (AppState.prefs != null) {
			AppState.prefs.setData(1703, 3);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xb2000000);
		drawTitle(canvas);
		drawSteps(canvas);
		drawConfirmButton(canvas);
	}
	
	@Override
	protected void onTouchDown(int x, int y) {
		// pressed is armed by a down inside buttonRect and cleared once a move leaves it, and only
		// an up inside with pressed still set dismisses; buttonRect stays null until the first
		// draw, so earlier touches are ignored.
		if (buttonRect != null) {
			if (buttonRect.contains(x, y)) {
				pressed = true;
			}
		}
	}
	
	@Override
	protected void onTouchMove(int x, int y) {
		if (buttonRect != null && !buttonRect.contains(x, y)) {
			pressed = false;
		}
	}
	
	@Override
	protected void onTouchUp(int x, int y) {
		if (buttonRect != null) {
			if (buttonRect.contains(x, y)) {
				if (editorPopup != null && pressed && AppState.prefs != null) {
					AppState.prefs.setData(1703, 3);
					editorPopup.dismiss();	
					pressed = false;
				}
			}
		}
	}
	
	private void drawTitle(Canvas canvas) {
		currentY = startY;
		paint.setColor(0xffffffff);
		paint.setTextSize(18.0f * AppState.sysScale);
		canvas.drawText(hintTexts[0], AppState.screenW >> 1,
				currentY, paint);
		// Moves currentY past the title by its text size minus AppState.fontOS; drawSteps
		// continues from there.
		currentY = (int)(currentY + (paint.getTextSize() - AppState.fontOS));
	}
	
	private void drawSteps(Canvas canvas) {
		currentY += (int)(40.0f * AppState.sysScale);
		paint.setColor(0xff00ff00);
		// drawStep measures each label with this size, so it must be set before the loop.
		paint.setTextSize(18.0f * AppState.sysScale);
		int leftStartX = (int)(60 * AppState.sysScale);
		for (int i = 1; i <= STEP_COUNT; i ++) {
			currentY = drawStep(canvas, hintTexts[i], i, leftStartX, currentY);
		}
	}
	
	private int drawStep(Canvas canvas, String stepText, Integer stepIndex,
			int leftStartX, int stepStartY) {
		// Bubble width is padding + circle diameter + label width + gap + padding; with the
		// sysScale 2 metrics and a 200-pixel label this is 36 + 44 + 200 + 20 + 36 = 336.
		int allocW = (int)(paddingH + (circleRadius << 1) + paint.measureText(stepText) + textGap);
		allocW += paddingH;
		itemRect.set(leftStartX, stepStartY, leftStartX + allocW, stepStartY + itemHeight2);
		bubbleBackground.draw(canvas, itemRect);
		
		int circleCenterX = leftStartX + paddingH + circleRadius;
		int circleCenterY = itemRect.centerY() - 6;
		int textDrawY = circleCenterY + (((int)paint.getTextSize()) >> 1) - AppState.fontOS;
		paint.setColor(0xffffffff);
		canvas.drawCircle(circleCenterX, circleCenterY, circleRadius, paint);
		paint.setColor(CIRCLE_COLOR);
		// The circle is drawn twice, first as a white fill and then as a 2 * sysScale stroke in
		// CIRCLE_COLOR; the old stroke width is restored, and the style returns to FILL below.
		paint.setStyle(Paint.Style.STROKE);
		float temp = paint.getStrokeWidth();
		paint.setStrokeWidth(2.0f * AppState.sysScale);
		canvas.drawCircle(circleCenterX, circleCenterY, circleRadius, paint);
		paint.setStrokeWidth(temp);
		
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(stepIndex.toString(), circleCenterX, textDrawY, paint);
		int textDrawX = circleCenterX + circleRadius + textGap;
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setColor(TEXT_COLOR);
		canvas.drawText(stepText, textDrawX, textDrawY, paint);
		// stepIndex is unboxed for this comparison, so only the third bubble gets the hand, whose
		// left edge sits half its width before the bubble's right edge and whose top is at the
		// bubble's centre.
		if (stepIndex == 3) {
			canvas.drawBitmap(handBitmap,
					itemRect.right - (handBitmap.getWidth() >> 1),
					itemRect.centerY(), null);
		}
		int nextStepY = stepStartY + itemHeight2 + rowSpacing;
		return nextStepY;
	}
	
	private void drawConfirmButton(Canvas canvas) {
		currentY += (int)(40.0f * AppState.sysScale);
		int drawX = AppState.screenW - (int)(120.0f * AppState.sysScale);
		// A button that would run past the bottom of the screen is pinned 5 * sysScale above the
		// bottom edge.
		if (currentY + knowBitmap.getHeight() > AppState.screenH) {
			currentY = AppState.screenH - knowBitmap.getHeight() - (int)(5.0f * AppState.sysScale);
		}
		paint.setTextSize(15.0f * AppState.sysScale);
		paint.setColor(0xffffffff);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawBitmap(knowBitmap, drawX, currentY, null);
		canvas.drawText(hintTexts[STEP_COUNT + 1], drawX + (knowBitmap.getWidth() >> 1),
				currentY + knowBitmap.getHeight() * 0.7f + (((int)paint.getTextSize()) >> 1) - AppState.fontOS, paint);
		// Created only on the first draw, so hit-testing keeps that first position even if later
		// draws place the button elsewhere.
		if (buttonRect == null) {
			buttonRect = new Rect(drawX, currentY, drawX + knowBitmap.getWidth(),
					currentY + knowBitmap.getHeight());
		}
	}
}
