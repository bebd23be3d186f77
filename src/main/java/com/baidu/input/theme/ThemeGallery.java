/*
 * Draws a horizontally scrolling grid of theme thumbnails and reports taps, long presses and
 * scroll edges to a ThemeListener. items always starts with two fixed, non-recyclable resource
 * images; update() brings the rest into line with ThemeManager's entries by index and computes all
 * cell geometry. update must run before the first draw or hit test, because hitTestIndex divides
 * by cellWidth and cellHeight, which start at zero. onDraw walks the visible cells one vertical
 * strip at a time, decoding thumbnails on demand and recycling those preloadCount items away.
 * Drags and flings move the view through scrollTo, which clamps the position and reports the edge
 * state.
 */
package com.baidu.input.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主题及皮肤的缩略图展示、长按回调
 *
 */
public class ThemeGallery extends View implements 
								View.OnClickListener, View.OnLongClickListener, View.OnTouchListener{

	/**
	 * Fling threshold in pixels per second, scaled by AppState.sysScale; a scale of 2 gives 320.
	 */
	private static final int minFlingVelocity = (int)(160f*AppState.sysScale) ;
	/**
	 * A touch counts as a click only if the finger ends within this many pixels of where it went
	 * down; a scale of 1.5 gives 9.
	 */
	private static final int clickSlop = (int)(6f*AppState.sysScale) ;

	private Scroller scroller ;

	private VelocityTracker velocityTracker ;

	private ThemeListener listener ;

	/**
	 * Indexes 0 and 1 are the fixed images; index i from 2 up mirrors ThemeManager.getItem(i).
	 */
	private List items ;
	
	/**
	 * Cell-local rectangles set by update and shifted per cell in onDraw; tmpRect is scratch space
	 * reused for every cell.
	 */
	private Rect contentRect, thumbRect, cellRect, placeholderRect, checkRect, tmpRect ;
	private Bitmap placeholderBitmap, checkBitmap ;

	private NinePatch backgroundPatch ;

	/**
	 * pageWidth comes from onLayout; the other sizes come from update.
	 */
	private int cellWidth, cellHeight, pageWidth, totalWidth, totalHeight;
	/**
	 * columns is the number of cells stacked in each vertical strip: 2 in portrait, 1 otherwise.
	 * preloadCount is the item distance at which loadItemBitmap recycles thumbnails.
	 */
	private int columns, selection, preloadCount ;

	/**
	 * lastX and lastY are updated at the end of every touch event; downX and downY are updated
	 * only on ACTION_DOWN.
	 */
	private int lastX, lastY, downX,downY;

	/**
	 * Set in onDraw; while true, loadItemBitmap does not decode new thumbnails.
	 */
	private boolean fastScrolling = false ;

	private Rect drawingRect = new Rect();

	
	
	public ThemeGallery(Context context) {
		super(context);

		this.scroller = new Scroller(context);

		this.contentRect = new Rect(); 
		this.thumbRect = new Rect(); 
		this.cellRect = new Rect(); 
		this.placeholderRect = new Rect(); 
		this.checkRect = new Rect();
		this.tmpRect = new Rect();

		this.items = new ArrayList();
		GalleryItem add = new GalleryItem(this);
		add.recyclable = false;
		add.thumb = BitmapFactory.decodeResource(getContext()
																						 .getResources(),
				R.drawable.theme_tc);
		this.items.add(add);

		add = new GalleryItem(this);
		add.recyclable = false;
		add.thumb = BitmapFactory.decodeResource(getContext()
																						 .getResources(),
				R.drawable.theme_add);
		this.items.add(add);

		if (this.placeholderBitmap == null) {
			this.placeholderBitmap = BitmapFactory.decodeResource(
					getContext().getResources(), R.drawable.pic_rot_f_sel);
		}
		if (this.checkBitmap == null) {
			this.checkBitmap = BitmapFactory.decodeResource(getContext()
					.getResources(), R.drawable.noti_checkbox_true);
		}

		if (this.backgroundPatch == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getContext()
					.getResources(), R.drawable.theme_item_background);
			// The chunk carries the nine-patch stretch data, so the background can be drawn
			// stretched to any cell rectangle.
			byte[] chunk = bitmap.getNinePatchChunk();
			this.backgroundPatch = new NinePatch(bitmap, chunk, null);
		}
		// The view listens to its own touches; onTouch passes each event on to View.onTouchEvent,
		// so click and long-click detection still run.
		setOnTouchListener(this);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	/**
	 * Converts a point in content coordinates to an item index, with items filled down each strip
	 * and then across. For example, with cellWidth 62, cellHeight 79, contentRect.top 12 and
	 * columns 2, the point (130, 100) is column 2, row 1, index 5. With flag true, a point in the
	 * gap around cellRect inside its cell gives -1.
	 */
	private int hitTestIndex(int x, int y, boolean flag) {
		int left = x - this.contentRect.left;
		int top = y - this.contentRect.top;
		int column = left / this.cellWidth;
		int row = top / this.cellHeight;
		if (flag
				&& (!cellRect.contains(left - column * this.cellWidth, top
						- row * cellHeight))) return -1;
		return column * this.columns + row;
	}

	/**
	 * Returns x clamped to [0, totalWidth - pageWidth] and reports an edge code to the listener on
	 * every call. The codes are 3 when the content fits one page, 2 at the end, 1 at the start and
	 * 0 in between. For example, with totalWidth 620 and pageWidth 480, x = 200 becomes 140 with
	 * edge 2.
	 */
	private int clampScrollX(int x) {
		int edge, diff = this.totalWidth - this.pageWidth;
		if (diff <= 0) { //1页内放不下
			edge = 3;
			x = 0;
		} else {
			if (x >= diff) { //至末页
				edge = 2;
				x = diff;
			} else if (x <= 0) { //至首页
				edge = 1;
				x = 0;
			} else {
				edge = 0;
			}
		}
		// Stopping the Scroller at either bound ends a fling there instead of letting it keep
		// pushing against the clamp.
		if (x == 0|| x == diff)
			this.scroller.abortAnimation();
		if (this.listener != null) this.listener.onScrollEdgeChanged(edge);
		return x;
	}

	/**
	 * First frees the thumbnails preloadCount items before and after index; as onDraw passes over
	 * the items, this keeps only a window of decoded bitmaps. For example, with preloadCount 18,
	 * drawing item 30 frees items 12 and 48. Fixed items are never decoded from a path.
	 */
	private Bitmap loadItemBitmap(int index) {
		recycleItemBitmap(this.preloadCount + index);
		recycleItemBitmap(index - this.preloadCount);

		int size = this.items.size();
		if (index < 0 || index >= size) return null;
		GalleryItem item = (GalleryItem) this.items.get(index);
		if (item.recyclable && item.thumb == null && !fastScrolling) {
			BitmapFactory.Options ops = new BitmapFactory.Options();  	
			ops.inJustDecodeBounds = true;  
			BitmapFactory.decodeFile(item.path, ops);
			// The sample size is the smaller of the width and height ratios to thumbRect. For
			// example, a 480x320 image with a 48x48 thumb gives 10 and 6, so 6. A ratio of 0 for
			// small images decodes at full size, since BitmapFactory treats values below 1 as 1.
			int be = (ops.outWidth / this.thumbRect.width());
			int beH = (ops.outHeight / this.thumbRect.height());
			be = (be < beH) ? be : beH;
			ops.inSampleSize = be;
			ops.inJustDecodeBounds = false;
			item.thumb = BitmapFactory.decodeFile(item.path, ops);
		}
		return item.thumb;
	}

	private void recycleItemBitmap(int index) {
		int size = this.items.size();
		if (index < 0 || index >= size) return;
		GalleryItem gi = (GalleryItem) items.get(index);
		if (gi.recyclable && gi.thumb != null) {
			gi.thumb.recycle();
			gi.thumb = null;
		}
	}

	/**
	 * A click counts only when the Scroller is idle and the finger moved at most clickSlop both
	 * ways. getScrollX is added to turn the view point into content coordinates, and indexes at or
	 * past ThemeManager.getItemCount() give -1.
	 */
	private int getClickedIndex() {
		if (this.scroller.isFinished()
				&& Math.abs(this.lastX - this.downX) <= clickSlop
				&& Math.abs(this.lastY - this.downY)<= clickSlop) {
			int index = hitTestIndex(this.getScrollX() + this.lastX, this.lastY, true);
			if (index < ThemeManager.getItemCount()) return index;
		}
		return -1;
	}

	/**
	 * Fixed items are not recyclable, so their resource bitmaps survive.
	 */
	public void clean() {
		int count = this.items.size();
		for (int i = 0; i<count; i++) {
			recycleItemBitmap(i);
		}
	}

	// 跟随手指滚动视图

	@Override
	public void computeScroll() {
		// The framework calls this while drawing; scrollTo clamps the position and triggers the
		// next redraw, which repeats this until the Scroller finishes.
		if (this.scroller.computeScrollOffset()) {
			int currX = this.scroller.getCurrX();
			this.scrollTo(currX, 0);

		}
	}

	/**
	 * Goes through the clamped scrollTo, so a page count past either end stops at the edge;
	 * negative pages scroll back.
	 */
	public void scrollByPage(int page) {
		scrollBy(page * this.pageWidth, 0);
	}

	public int getSelection() {
		return this.selection;
	}

	public int getTotalHeight() {
		return this.totalHeight;
	}

	public int getTotalWidth() {
		return this.totalWidth;
	}

	/**
	 * The listener may receive -1 when the tap was a drag, missed a cell, or landed past the last
	 * item.
	 */
	@Override
	public void onClick(View v) {
		if (this.listener != null)
			this.listener.onItemClick2(getClickedIndex());
	}


	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		this.getDrawingRect(this.drawingRect);

		// The visible range runs from the item under the left edge at thumbnail height to the item
		// under the right edge in the bottom row. An out-of-range first index becomes 0 and an
		// out-of-range last index becomes count - 1.
		int count = this.items.size();

		int firstVisibleItem = hitTestIndex(this.drawingRect.left,thumbRect.top, false);
		if (firstVisibleItem < 0 || firstVisibleItem >= count) firstVisibleItem = 0;
		int lastVisibleItem = hitTestIndex(this.drawingRect.right, this.thumbRect.top
				+ cellHeight * (columns - 1), false);
		if (lastVisibleItem < 0 || lastVisibleItem >= count) {
			lastVisibleItem = count - 1;
		}

		// 当移动速度很快的时候设置标志，不加载缩略图
		final int preloadVelocity = (this.fastScrolling) ? 6 : 8;
		// The multiplier is 6 while already fast and 8 otherwise, so entering fast mode takes more
		// speed than staying in it. With minFlingVelocity 160, that means above 1280 to enter and
		// below 960 to leave. Below launchState 14, any running scroll counts as fast.
		if (AppState.launchState >= 14) {
			this.fastScrolling = (this.scroller.isFinished()) ? false : (Math
					.abs(this.scroller.getCurrVelocity()) > preloadVelocity
					* minFlingVelocity);
		} else this.fastScrolling = (this.scroller.isFinished()) ? false : true;

		// Starting x of the strip holding the first visible item.
		int offsetX = cellWidth * (firstVisibleItem / columns);
		int i = firstVisibleItem;

		// The outer loop advances one strip at a time, and the inner loop fills rows until columns
		// cells or the last visible item is reached.
		while (i <= lastVisibleItem) {
			int offsetY = 0;
			int x;
			int j = 0;
			do {
				x = offsetX;
				if (j >= columns || i > lastVisibleItem) break;
				// 显示背景
				this.tmpRect.set(this.cellRect);
				this.tmpRect.offset(offsetX, offsetY);
				
				// 当元素可能在屏幕范围内时
				if (Rect.intersects(this.drawingRect, this.tmpRect)) {
					backgroundPatch.draw(canvas, this.tmpRect);

					// 获得缩略图，未加载时显示占位图
					Bitmap thumbBitmap = loadItemBitmap(i);
					if (thumbBitmap != null) {
						this.tmpRect.set(this.thumbRect);
						this.tmpRect.offset(offsetX, offsetY);
						canvas.drawBitmap(thumbBitmap, null, this.tmpRect,
								null);
					} else {
						this.tmpRect.set(this.placeholderRect);
						this.tmpRect.offset(offsetX, offsetY);
						canvas.drawBitmap(this.placeholderBitmap, null,
								this.tmpRect, null);
					}
					
					// 选中项打勾
					if (i == this.selection) {
						this.tmpRect.set(checkRect);
						this.tmpRect.offset(offsetX, offsetY);
						canvas.drawBitmap(this.checkBitmap, null, this.tmpRect,
								null);
					}
				}
				++j;
				
				
				++i;
				// 计算每个元素的偏移
				offsetY += cellHeight;
			// 循环行
			} while (true);

			// 下一列循环
			offsetX = x + cellWidth;
		}

	}

	/**
	 * Re-applies the scroll position after a size change so the clamp uses the new pageWidth.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (changed) {
			this.pageWidth = right - left;
			this.scrollTo(getScrollX(), 0);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		if (this.listener != null)
			this.listener.onItemLongClick(getClickedIndex());
		return true;
	}

	/**
	 * An unspecified width or height takes the content size; an AT_MOST height is capped at
	 * totalHeight; EXACTLY sizes are kept.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		if (widthSpecMode == MeasureSpec.UNSPECIFIED) widthSpecSize = this.totalWidth;

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
			heightSpecSize = this.totalHeight;
		} else if (heightSpecMode == MeasureSpec.AT_MOST
				&& heightSpecSize > this.totalHeight)
			heightSpecSize = this.totalHeight;

		this.setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	/**
	 * Returns true for every event, so this view always consumes its touches.
	 */
	@Override
	public boolean onTouch(final View v, final MotionEvent e) {
		super.onTouchEvent(e);

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(e);

		int x = (int) e.getX();
		int y = (int) e.getY();

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY=y;
			if (!this.scroller.isFinished()) this.scroller.abortAnimation();
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is in pixels per second and negated because a leftward swipe increases
			// scrollX. The fling bounds are loose, and scrollTo clamps the actual position.
			this.velocityTracker.computeCurrentVelocity(1000);
			float velocityX = -this.velocityTracker.getXVelocity();

			if (Math.abs(velocityX) > minFlingVelocity) {
				this.scroller.fling(this.getScrollX(), 0, (int) velocityX, 0,
						0 - pageWidth, totalWidth, 0, 0);
				this.postInvalidate();
			}

			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// The view scrolls by the finger's movement since the previous event: a move 10 pixels
			// left scrolls 10 right.
			this.scrollBy(lastX - x, 0);
			break;

		default:
			break;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	/**
	 * Drags, flings, paging, layout and update all pass through here, so the position is always
	 * clamped and y is always 0.
	 */
	@Override
	public void scrollTo(final int x, final int y) {
		super.scrollTo(clampScrollX(x), 0);
	}

	public void setListener(ThemeListener listener) {
		this.listener = listener;
	}

	public void setSelection(int selection) {
		// postInvalidate lets the selection change come from a thread other than the UI thread.
		this.selection = selection;
		this.postInvalidate();
	}

	/**
	 * In pad mode only appScale is used; otherwise the smaller of appScale and sysScale. At scale
	 * 1 in portrait, thumbWidth 48, hPa 3, vPa 3, bottomPa 4, hMa 4 and vMa 12 give cellWidth 62,
	 * cellHeight 79 and totalHeight 24 + 2 * 79 = 182. The check and placeholder rects need the
	 * bitmaps decoded in the constructor.
	 */
	public final void update() {

		double cellMetrics;
		
		if (AppState.isPadMode) cellMetrics = AppState.appScale;
		else cellMetrics  = (AppState.appScale < AppState.sysScale) ? AppState.appScale : AppState.sysScale ;
		
		int thumbWidth = (int)(48 * cellMetrics) ;
			   
		int hPa = (int)(3*cellMetrics);
		int vPa = (int)(3*cellMetrics);
		int bottomPa = (int)(4*cellMetrics);
		int hMa = (int)(4*cellMetrics);
		int vMa = (int)(cellMetrics*((AppState.isPortrait)? 12 : 4));
		this.cellWidth = (2 * (hMa + hPa) + thumbWidth);
		this.cellHeight = (2 * vMa + vPa + bottomPa + thumbWidth) ;
		this.contentRect.set(0, 0, this.cellWidth, this.cellHeight);
		this.cellRect.set(hMa, vMa, this.cellWidth - hMa, this.cellHeight - vMa);
		this.thumbRect.set(hMa+hPa, vMa+vPa, this.cellWidth - hPa-hMa,
				this.cellHeight - bottomPa-vMa);
		this.contentRect.offset(0, vMa);
		this.cellRect.offset(0, vMa);
		this.thumbRect.offset(0, vMa);

		this.checkRect.set(this.thumbRect);
		this.checkRect.left = this.checkRect.right
				- this.checkBitmap.getWidth();
		this.checkRect.top = this.checkRect.bottom
				- this.checkBitmap.getHeight();
		this.placeholderRect.set(this.cellWidth / 2
				- this.placeholderBitmap.getWidth() / 2,
				this.cellHeight / 2
						- this.placeholderBitmap.getHeight()  / 2,
				this.cellWidth / 2
						+ this.placeholderBitmap.getWidth() / 2,
				this.cellHeight / 2
				+ this.placeholderBitmap.getHeight() / 2);
		this.placeholderRect.offset(0, vMa);
		this.columns = (AppState.isPortrait) ? 2 : 1;
		// Strips that fit the screen plus 2, times rows per strip; a 480-pixel screen with
		// 62-pixel cells gives (7 + 2) * 2 = 18.
		this.preloadCount = (ImeThemeActivity.screenWidth / this.cellWidth + 2)
				* this.columns;

		this.totalHeight = 2 * vMa + this.columns
				* cellHeight;
		int itemCount = this.items.size();
		int count = ThemeManager.getItemCount();

		// The number of strips is rounded up: 7 items in 2 rows need 4 strips, so 248 pixels.
		this.totalWidth = cellWidth
				* (count / columns + ((count % columns == 0) ? 0 : 1));

		// The loop walks down from the larger of the two counts. Extras past count are removed
		// from the end, and missing items are each inserted at position itemCount. Inserting
		// downward leaves them ascending: with itemCount 3 and count 6, items 5, 4 and 3 end up at
		// indexes 3, 4 and 5.
		int i = (count > itemCount) ? count : itemCount;

		// 前两项为固定项，从后往前同步列表
		for (i = i-1; i >= 2; i--) {
			if (i>=count) {
				this.items.remove(i);
			} else {
				String path = ThemeManager.getItem(i).extractDir;
				if (i >= itemCount) {
					GalleryItem ui = new GalleryItem(this);
					ui.path = path;
					this.items.add(itemCount, ui);
				} else {
					GalleryItem oldui = (GalleryItem) this.items.get(i);
					// A changed path drops the old thumbnail so the next draw decodes the new
					// image; a null path leaves the item as it was.
					if (path != null && !path.equals(oldui.path)) {
						oldui.path = path;
						if (oldui.thumb != null) {
							oldui.thumb.recycle();
							oldui.thumb = null;
						}
					}
				}
			}
		}
		// After the content shrinks, this pulls the right edge back within totalWidth; otherwise
		// it re-clamps the current position.
		this.getDrawingRect(this.drawingRect);
		if (this.drawingRect.right > this.totalWidth)
			this.scrollTo(this.totalWidth - this.drawingRect.width(), 0);
		else {
			this.scrollTo(this.drawingRect.left, 0);
		}
	}

}
