/*
 * Draws a skin background across the candidate bar and an optional overlay item, caching the
 * scaled background in scaledBitmap and the overlay in itemBitmap. drawNinePatch and drawSkinItem
 * copy the style into the fields through setFromImage or setFromItem, then drawStretched builds or
 * reuses the cached bitmap and stores positions in layout; drawItem then places the overlay
 * relative to those positions. Later, draw and drawAt repaint both cached bitmaps from layout
 * alone, and recycle frees them. The cache is checked against static fields in BoardSkin, so every
 * renderer reads and updates the same height and miniMapMode record.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.baidu.util.GraphicsLibrary;

public class CandidateRenderer {
	public Bitmap itemBitmap;
	protected byte type;
	protected int fillColor;
	protected int color;
	public Bitmap scaledBitmap;
	protected float scale;
	protected Rect rect;
	protected int[] margin;
	protected Paint paint = new Paint();
	// [0]=left, [1]=top, [3]=bottom offset, [4]/[5]=item position, [6]/[7]=last bottom/top
	protected int[] layout = new int[8];
	/**
	 * Sets the bitmap stretch mode and leaves both colors at 0, so only the band painting and the
	 * slicing use the image's rect and paddings.
	 */
	public void setFromImage(SkinImage asset) {
		type = STRETCH_BIMAGE;
		fillColor = 0;
		color = 0;
		margin = asset.paddings;
		rect = asset.rect;
	}
	public void setFromItem(KeyboardSkin item) {
		type = (byte) item.stretchMode;
		fillColor = item.gapSize;
		color = item.sliceCount;
		margin = item.tileIndices;
		rect = item.stretchRect;
	}
	/**
	 * Bottom-aligns both cached bitmaps: they are drawn at bottom minus layout[3], the scaled
	 * height without its bottom padding, so the padding hangs below bottom.
	 */
	public void drawAt(Canvas canvas, Paint mPaint, int bottom) {
		if (PrefConfig.feature32Enabled) mPaint.setColorFilter(BoardSkin.grayFilter); //enable night mode
		bottom -= getBottomOffset();
		if (scaledBitmap !=null && !scaledBitmap.isRecycled()) canvas.drawBitmap(scaledBitmap, layout[0], bottom, mPaint);
		if (itemBitmap !=null && !itemBitmap.isRecycled()) canvas.drawBitmap(itemBitmap, layout[4], bottom, mPaint);
		if (PrefConfig.feature32Enabled) mPaint.setColorFilter(null); //disable night mode
	}
	/**
	 * Unlike drawAt, this keeps the stored top positions, shifted by getOffset(false) so that the
	 * higher of the two bitmaps starts at y = 0.
	 */
	public void draw(Canvas canvas, Paint mPaint) {
		if (PrefConfig.feature32Enabled) mPaint.setColorFilter(BoardSkin.grayFilter); //enable night mode
		int offset = this.getOffset(false);
		if (scaledBitmap !=null && !scaledBitmap.isRecycled()) canvas.drawBitmap(scaledBitmap, layout[0],layout[1]+offset, mPaint);
		if (itemBitmap !=null && !itemBitmap.isRecycled()) canvas.drawBitmap(itemBitmap, layout[4],offset+layout[5], mPaint);
		if (PrefConfig.feature32Enabled) mPaint.setColorFilter(null); //disable night mode
	}
	/**
	 * The fields are nulled as well, so draw and drawAt skip them and the next drawStretched
	 * rebuilds the cache.
	 */
	public void recycle() {
		if (scaledBitmap != null) {
			scaledBitmap.recycle();
			scaledBitmap = null;
		}
		if (itemBitmap != null) {
			itemBitmap.recycle();
			itemBitmap = null;
		}
	}
	public int getBottomOffset() {
		return layout[3];
	}
	/**
	 * Negates the smaller top of the item and the background. For example, layout[1] = -10 and
	 * layout[5] = 20 give 10. With buffer set and candBackH below the last bottom, the last top is
	 * added.
	 */
	public int getOffset(boolean buffer) {
		return layout == null ? 0 : 0 - (layout[5] < layout[1] ? layout[5] : layout[1])
				+ (buffer&&com.baidu.input.pub.AppState.candBackH < layout[6]?layout[7]:0);
	}

	public void drawNinePatch(Canvas canvas, int top, int bottom, SkinImage image) {
		setFromImage(image);
		drawStretched(canvas, top, bottom, image.bitmap);
		// drawStretched may leave a night-mode filter on paint, so it is cleared after drawing.
		if (PrefConfig.feature32Enabled) paint.setColorFilter(null); //disable night mode
	}
	public void drawSkinItem(Canvas canvas,int top,int bottom,KeyboardSkin item) {
		setFromItem(item);
		drawStretched(canvas, top, bottom, item.stretchBitmap);
		// drawItem reads the layout and scale that drawStretched has just set, so this order is
		// required.
		drawItem(canvas, top, bottom, item);
		if (PrefConfig.feature32Enabled) paint.setColorFilter(null); //disable night mode
	}
	private void drawStretched(Canvas canvas, int top, int bottom, Bitmap source) {
		if (PrefConfig.feature32Enabled && com.baidu.input.pub.AppState.miniMapMode <= 0) canvas.drawColor(-16777216); //night mode background
		// The graph mode fills a flat rectangle with fillColor and leaves layout and the cache as
		// they were.
		if (type == STRETCH_BIMAGE_GRAPH) {
			paint.setColor(fillColor);
			canvas.drawRect(com.baidu.input.pub.AppState.candL, 0, com.baidu.input.pub.AppState.candR, bottom, paint);
		} else {
			if (top > 0) {
				int topColor = color; //night mode
				if (PrefConfig.feature32Enabled) topColor = GraphicsLibrary.changeToNightMode(color);
				paint.setColor(topColor);
				canvas.drawRect(com.baidu.input.pub.AppState.candL, 0, com.baidu.input.pub.AppState.candR,top, paint);
			}
			// For a zero-height area nothing is scaled, and the positions are zeroed so that later
			// draws start at the origin.
			if (top == bottom) {
				layout[5] = layout[4] = layout[3] = layout[1] = layout[0] = 0;
			} else {
				layout[6] = bottom;
				layout[7] = top;
				// Only the content between the top and bottom paddings is fitted to the target
				// height. For example, a source of height 60 with paddings 5 and 5 fitted to 100
				// gives scale = 100 / 50 = 2.0.
				int origLength = source.getHeight() - margin[1] - margin[3];
				int targetLength = bottom - top;
				scale = (float) targetLength / (float) origLength;
				paint.setAlpha(255);
				// The cached bitmap is rebuilt only when the target height or miniMapMode differs
				// from the values last recorded in BoardSkin, or when the bitmap is gone.
				if (BoardSkin.offsetH == 0 || BoardSkin.offsetH != targetLength 
				|| com.baidu.input.pub.AppState.miniMapMode != BoardSkin.lastState 
				|| scaledBitmap == null || scaledBitmap.isRecycled()) {
					BoardSkin.lastState = com.baidu.input.pub.AppState.miniMapMode;
					BoardSkin.offsetH = targetLength;
					int unitHeight = Math.round(source.getHeight() * scale);
					source = Bitmap.createScaledBitmap(source,Math.round(source.getWidth() * scale),
										unitHeight,true);
					// The unit is the bar width plus the scaled left and right paddings. For
					// example, a width of 400 with paddings 4 and 4 at scale 2 gives 416.
					int unitWidth = (int) (com.baidu.input.pub.AppState.candR - com.baidu.input.pub.AppState.candL
										+ (margin[0] + margin[2] ) * scale);
					scaledBitmap = Bitmap.createBitmap(unitWidth, unitHeight, Bitmap.Config.ARGB_8888);
					Canvas mCanvas=new Canvas();
					mCanvas.setBitmap(scaledBitmap);
					switch (type) {
					case STRETCH_BIMAGE100:
					case STRETCH_BIMAGE:
						// x1..x2 and y1..y2 are the scaled stretchable region. Coordinates outside
						// the scaled source fall back to its edges.
						Rect border = new Rect(rect);
						int x1 = Math.round(border.left * scale);
						int y1 = Math.round(border.top * scale);
						int x2 = x1 + Math.round(border.width() * scale);
						int y2 = y1 + Math.round(border.height() * scale);
						if (x1 > source.getWidth() || x1 < 0) x1 = 0; 
						if (y1 > source.getHeight() || y1 < 0) y1 = 0; 
						if (x2 > source.getWidth() || x2 < 0) x2 = source.getWidth(); 
						if (y2 > source.getHeight() || y2 < 0) y2 = source.getHeight();
						// If a non-empty region rounds to zero width or height, it is widened by
						// one pixel (toward the far edge when there is room), so the center still
						// has source pixels.
						if (border.left != border.right && x1 == x2) {
							if (x2 + 1 <= source.getWidth()) x2 += 1;
							else x1 -= 1;
						}
						if (border.top != border.bottom && y1 == y2) {
							if (y2 + 1 <= source.getHeight()) y2 += 1;
							else y1 -= 1;
						}
						// The right slice keeps its scaled width and is anchored to the unit's
						// right edge. For example, source width 100, x2 = 80 and unitWidth = 416
						// give 396.
						int rightStart = unitWidth - (source.getWidth() - x2);
						Rect leftPart;
						// The left slice is copied 1:1. Only columns x1..x2 are widened to
						// x1..rightStart; rows keep the scaled source height.
						if (x1 > 0) {
							leftPart = new Rect(0, 0, x1, unitHeight);
							mCanvas.drawBitmap(source, leftPart, leftPart, paint);
						}
						if (x2 < source.getWidth()) {
							mCanvas.drawBitmap(source, new Rect(x2, 0, source.getWidth(),unitHeight),
												new Rect(rightStart, 0, unitWidth,unitHeight), paint);
						}
						if (x1 < x2) {
							// This mode repeats the center pixels by tiling instead of stretching
							// them.
							if (type == STRETCH_BIMAGE100) {
								if (y1 > 0) drawTiled(mCanvas, source, 
										new Rect(x1, 0, x2, y1), 
										new Rect(x1, 0, rightStart, y1));
								if (y2 < unitHeight) drawTiled(mCanvas, source,
										new Rect(x1, y2, x2, unitHeight),
										new Rect(x1, y2, rightStart, unitHeight));
								if (y1 < y2) drawTiled(mCanvas, source, 
										new Rect(x1, y1, x2, y2),
										new Rect(x1, y1, rightStart, y2));
							} else {
								if (y1 > 0) mCanvas.drawBitmap(source, new Rect(x1, 0, x2, y1),
										new Rect(x1, 0, rightStart, y1), paint);
								if (y2 < source.getHeight()) mCanvas.drawBitmap(source, new Rect(x1, y2, x2, unitHeight),
										new Rect(x1, y2, rightStart, unitHeight), paint);
								if (y1 < y2) mCanvas.drawBitmap(source, new Rect(x1, y1, x2, y2),
										new Rect(x1, y1, rightStart, y2), paint);
							}
						}
						break;
					// Other modes stretch the whole scaled source over the unit with no slicing.
					default:
						mCanvas.drawBitmap(source, null, 
								new Rect(0, 0, unitWidth,unitHeight), paint);
					}
				}
				// The drawing is shifted up and left by the scaled paddings, so the content edge
				// lands on top and candL.
				top = top - (int)(margin[1] * scale);
				int left = com.baidu.input.pub.AppState.candL - (int) (margin[0] * scale);
				layout[1] = top;
				layout[0] = left;
				layout[3] = scaledBitmap.getHeight() - (int)(margin[3] * scale);
				if (PrefConfig.feature32Enabled) paint.setColorFilter(new ColorMatrixColorFilter(com.baidu.input.pub.AppState.colorMatrix));
				canvas.drawBitmap(scaledBitmap, left, top, paint);
			}
		}
	}
	/**
	 * Copies src out of source into its own bitmap, then fills rect with it through a repeating
	 * shader.
	 */
	private final void drawTiled(Canvas canvas, Bitmap source, Rect src, Rect rect) {
		Bitmap scaled = Bitmap.createBitmap(source, src.left, src.top, src.width(), src.height());
		BitmapShader shader = new BitmapShader(scaled, Shader.TileMode.REPEAT, 
				Shader.TileMode.REPEAT);
		ShapeDrawable shape = new ShapeDrawable(new RectShape());
		shape.getPaint().setShader(shader);
		shape.setBounds(rect);
		shape.draw(canvas);
	}
	private void drawItem(Canvas canvas, int top, int bottom, KeyboardSkin item) {
		int baseTop = layout[1];
		int left = layout[0];
		// The overlay is drawn only when flag 8 is set, and it uses the same scale as the
		// background.
		if (item.hasFlag(8)) {
			if (scale == 1) itemBitmap = item.maskBitmap.copy(Bitmap.Config.ARGB_8888, false);
			else itemBitmap = Bitmap.createScaledBitmap(item.maskBitmap, (int) (item.maskBitmap.getWidth() * scale), 
					(int) (item.maskBitmap.getHeight() * scale),true);
			// maskMode picks an anchor on a 3×3 grid of the background: modes 1/4/7 are the left
			// column, 2/5/8 the center and the rest the right; modes 1–3 are the top row, 4–6 the
			// middle and the rest the bottom. For example, mode 5 on a 416×120 background gives
			// (208, 60).
			int bx = (item.maskMode == 1 || item.maskMode == 4 || item.maskMode == 7) ? 0
					: ((item.maskMode == 2 || item.maskMode == 5 || item.maskMode == 8)
					? (scaledBitmap.getWidth() >> 1) : scaledBitmap.getWidth());
			int by = (item.maskMode == 1 || item.maskMode == 2 || item.maskMode == 3) ? 0
					: ((item.maskMode == 4 || item.maskMode == 5 || item.maskMode == 6)
					? (scaledBitmap.getHeight() >> 1) : scaledBitmap.getHeight());
			// The scaled frameIndices offset is added, and the result is made relative to the
			// background's stored left and top.
			bx = (int) (bx + item.frameIndices[0] * scale);
			by = (int) (by + item.frameIndices[1] * scale);
			layout[4] = bx + layout[0];
			layout[5] = by + layout[1];
			canvas.drawBitmap(itemBitmap,layout[4],layout[5],paint);
		}
	}
	final static byte STRETCH_BIMAGE100 = 0x03;
	final static byte STRETCH_BIMAGE_GRAPH = 0x0A;
	final static byte STRETCH_BIMAGE = 0x09;
}
