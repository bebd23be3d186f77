/*
 * Draws a row or column of equal cells from a bitmap list: a background per cell, a highlight on
 * the selected cell, and each bitmap shrunk to fit and centred. setNinePatchBitmaps supplies the
 * backgrounds and an optional tint filter. setItems supplies the labels, bitmaps and cell size
 * that both onDraw and onMeasure read. setSelectIndex and setHideIndex pick which cell is
 * highlighted and which is left without its bitmap, then schedule a redraw. One Matrix and its
 * value array are reused for every bitmap drawn.
 */
package com.baidu.input.ime.sublist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.baidu.BoardSkin;
import com.baidu.EmojiType;
import com.baidu.input.pub.AppState;

import java.util.ArrayList;

/*
 * SublistView shows the items of a sublist,
 * laid out either vertically or horizontally.
 */
public class SublistView extends View {

	/**
	 * Row-major 3x3 values for mMatrix: [0] and [4] hold the scale, [2] and [5] the x and y shift;
	 * the rest keep identity values.
	 */
	private float[] matrixValues;
	public ArrayList itemBitmaps;
	public ArrayList itemLabels;
	private boolean tintEnabled = false;
	private int selectIndex;
	/**
	 * Set to -1 in initialize, which matches no index, so every bitmap is drawn until setHideIndex
	 * is called.
	 */
	private int hideIndex;
	public int itemWidth = 0;
	public int itemHeight = 0;
	float itemBoundWidth;	// 用于计算画item时是否需要缩放
	float itemBoundHeight;
	private int tintColor;
	private Orientation orientation = Orientation.VERTICAL;
	
	/**
	 * Zeroes the RGB input and keeps alpha; the offset column (indices 4, 9, 14) receives the
	 * tint, so a tinted draw fills the bitmap's shape with that colour.
	 */
	float[] colorMatrix = new float[]{
			0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			0, 0, 0, 0, 0,
			0, 0, 0, 1, 0
			};
	
	public SublistView(Context context, Orientation orientation) {
		super(context);
		initialize(context, orientation);
	}
	
	private void initialize(Context context, Orientation orientation) {
		mPaint = new Paint();
		setBackgroundColor(0x0);
		this.orientation = orientation;
		hideIndex = -1;
		mMatrix = new Matrix();
		matrixValues = new float[] { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
		
		tintColor = 0;
	}
	
	private Bitmap itemBackground;
	private Bitmap selectedBackground;
	private NinePatch selectedNinePatch;
	private Rect drawRect;

	private Matrix mMatrix;

	private Paint mPaint;

	public void setNinePatchBitmaps(Bitmap background, Bitmap selected ,int tintColor) {
		itemBackground = background;
		selectedBackground = selected;
		// selected must be non-null; its nine-patch chunk lets the horizontal highlight stretch to
		// the full cell.
		selectedNinePatch = new NinePatch(selectedBackground, selectedBackground.getNinePatchChunk(), null);
		drawRect = new Rect();
			
		if (tintEnabled) {
			this.tintColor = tintColor;
			// Example: tintColor 0xFF3366CC gives offsets 0x33, 0x66, 0xCC, that is 51, 102, 204.
			colorMatrix[4] = (tintColor>>16) & 0xFF;
			colorMatrix[9] = (tintColor>>8) & 0xFF;
			colorMatrix[14] = tintColor & 0xFF;
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
			mPaint.setColorFilter(colorFilter);
		}
	}

	public void setItems(ArrayList list_labels, ArrayList list_bitmaps, int item_width, int item_height) {
		itemLabels = list_labels;
		itemBitmaps = list_bitmaps;
		itemHeight = item_height;
		itemWidth = item_width;
		// Bitmaps must fit in 80% of the cell; the integer product is divided before widening, so
		// width 57 gives 57*4/5 = 45, not 45.6.
		itemBoundWidth = itemWidth * 4 / 5;
		itemBoundHeight = itemHeight * 4 / 5;
	}

	protected void onDraw(Canvas canvas) {
		if (itemBitmaps == null) {
			super.onDraw(canvas);
		} else {
			switch (orientation) {
			case VERTICAL: {
				for (int i = 0; i < itemBitmaps.size(); i++) {					
					canvas.drawBitmap(itemBackground, 0, i * itemHeight, null);
					
	                if (i == selectIndex) {
	                	canvas.drawBitmap(selectedBackground, 0, i * itemHeight, null);
	                }				

					// A hidden cell still gets its background and highlight; only its bitmap is
					// skipped.
					if (i == hideIndex) {
						continue;
					}
					
					Bitmap bitmap = (Bitmap) itemBitmaps.get(i);
					
					// A null entry ends the whole pass, so later cells and the trailing marker are
					// not drawn.
					if (null == bitmap) {
						return;
					}

					// 用于考虑表情缩放
					float iMatrixWidth = bitmap.getWidth();
					float iMatrixHeight = bitmap.getHeight();
					// The larger overflow factor decides; only values above 1 shrink. Example:
					// 90x60 bitmap, bound 80x80, gives 1.125, ratio about 0.889, drawn 80x53.
					float mutiple = Math.max(iMatrixWidth / itemBoundWidth,
							iMatrixHeight / itemBoundHeight);
					float ratio = 1;
					if (mutiple > 1) {
						ratio = 1 / mutiple;
					}
					matrixValues[0] = ratio;
					matrixValues[4] = ratio;
					// Centres the scaled bitmap: itemWidth 100 and scaled width 80 give x = 10; y
					// adds the row offset i * itemHeight.
					matrixValues[2] = (itemWidth - ratio * iMatrixWidth) / 2;
					matrixValues[5] = (i * itemHeight)
							+ (itemHeight - ratio * iMatrixHeight) / 2;
					mMatrix.setValues(matrixValues);

					if (tintEnabled) {
						// The tint paint is used only for a non-zero tint and a label of at most
						// one character; cells past the label list draw untinted.
						if (tintColor != 0 && i < itemLabels.size() && ((String)itemLabels.get(i)).length() <= 1) {
							canvas.drawBitmap(bitmap, mMatrix, mPaint);
						} else {
							canvas.drawBitmap(bitmap, mMatrix, null);
						}
					} else {
						canvas.drawBitmap(bitmap, mMatrix, null);
					}
				}
				
				// When preference flag 2153 is set, an asset bitmap is drawn by the last row,
				// shifted left a quarter and up three quarters of its own size.
				if (AppState.prefs.getFlag(2153)) {
					Bitmap divBitmap = BoardSkin.loadAssetBitmap((byte) 66);
					canvas.drawBitmap(divBitmap,
							itemWidth / 2 - divBitmap.getWidth()  / 4,
							(itemBitmaps.size() - 1) * itemHeight + (itemHeight - divBitmap.getHeight()) / 2 - 3 * divBitmap.getHeight() / 4, null);
				}
				break;
			}
			case HORIZONTAL: {				
				for (int i = 0; i < itemBitmaps.size(); i++) {
					if(itemBackground != null){
						canvas.drawBitmap(itemBackground, i * itemWidth, 0, null);						
					}					
					
	                // Unlike vertical mode, which draws selectedBackground unscaled, the highlight
	                // here is a nine-patch stretched to the cell rectangle.
	                if (i == selectIndex && selectedBackground != null && selectedNinePatch != null && drawRect != null ) {
	                	drawRect.set(i * itemWidth, 0, i * itemWidth + itemWidth, itemHeight);
	                	selectedNinePatch.draw(canvas, drawRect);
	                }

					if (i != hideIndex) {
						Bitmap bitmap = (Bitmap) itemBitmaps.get(i);

						if (null == bitmap) {
							return;
						}

						// 用于考虑表情缩放
						float iMatrixWidth = bitmap.getWidth();
						float iMatrixHeight = bitmap.getHeight();
						float mutiple = Math.max(iMatrixWidth / itemBoundWidth,
								iMatrixHeight / itemBoundHeight);
						float ratio = 1;
						if (mutiple > 1) {
							ratio = 1 / mutiple;
						}
						matrixValues[0] = ratio;
						matrixValues[4] = ratio;
						// Adds the column offset: i = 2, itemWidth 100 and scaled width 60 give x
						// = 200 + 20 = 220.
						matrixValues[2] = (i * itemWidth)
								+ (itemWidth - ratio * iMatrixWidth) / 2;
						matrixValues[5] = (itemHeight - ratio * iMatrixHeight) / 2;
						mMatrix.setValues(matrixValues);

						if (tintEnabled) {
							if (tintColor != 0 && i < itemLabels.size() && ((String)itemLabels.get(i)).length() <= 1) {
								canvas.drawBitmap(bitmap, mMatrix, mPaint);
							} else {
								canvas.drawBitmap(bitmap, mMatrix, null);
							}
						} else {
							canvas.drawBitmap(bitmap, mMatrix, null);
						}
					}
					
					// With flag 2175 set, each label is parsed as a decimal integer and compared
					// with EMOJI_DIY's ordinal; a match puts an asset bitmap three quarters across
					// that cell.
					if (i < itemLabels.size() && AppState.prefs.getFlag(2175)) {
						String tempLabel = (String)itemLabels.get(i);
						if (tempLabel != null && Integer.valueOf(tempLabel).intValue() == EmojiType.EMOJI_DIY.ordinal()) {
						Bitmap symBitmap = BoardSkin.loadAssetBitmap((byte) 76);
						canvas.drawBitmap(symBitmap,
								i* itemWidth + itemWidth * 3 / 4,
								(itemHeight - symBitmap.getHeight()) / 2 - 3 * symBitmap.getHeight() / 4, null);
						}
					}
				}
				
				// The same asset bitmap at the last cell, when flag 2153 is set.
				if (AppState.prefs.getFlag(2153)) {
					Bitmap symBitmap = BoardSkin.loadAssetBitmap((byte) 76);
					canvas.drawBitmap(symBitmap,
							(itemBitmaps.size() - 1) * itemWidth + itemWidth * 3 / 4,
							(itemHeight - symBitmap.getHeight()) / 2 - 3 * symBitmap.getHeight() / 4, null);
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Cell size times item count along the layout axis: 5 items of 80x60 measure 400x60
	 * horizontally, or 80x302 vertically with its 2 extra pixels. Without bitmaps, or with
	 * itemHeight 0, the default measurement applies.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if ((itemBitmaps != null) && (itemHeight != 0)) {
			switch (orientation) {
			case VERTICAL: {
				setMeasuredDimension(itemWidth, itemHeight * itemBitmaps.size() + 2);
				break;
			}
			case HORIZONTAL: {
				setMeasuredDimension(itemWidth * itemBitmaps.size(), itemHeight);
				break;
			}
			default: {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				break;
			}
			}
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setHideIndex(int index) {
		hideIndex = index;
		// postInvalidate schedules the redraw and may be called from any thread.
		postInvalidate();
	}
	
	public void setSelectIndex(int index) {
		selectIndex = index;
		postInvalidate();
	}
}
