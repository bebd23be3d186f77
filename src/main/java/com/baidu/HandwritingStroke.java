/*
 * Captures handwriting strokes, draws them, and feeds them to the recognition core. Touch events
 * go through drawEvent, which paints onto one of two screen-sized bitmaps with either a Path pen
 * or BrushPainter, and through addPoint, which stores offset coordinates in two short buffers: one
 * for all strokes since the last clear and one for the current stroke. commitStroke closes a
 * stroke with separators, hands the stroke buffer to the core and posts the panel callback. onTick
 * then shows interim candidates, later final ones, and clears. configure must run before drawing,
 * since it creates dirtyRect and sets drawMode, brush and timing.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CoreString;
import com.baidu.input_epd.ImeService_EPD;
import com.baidu.input_epd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  手写的笔画 类
 */
public final class HandwritingStroke {

	// 用于 画笔 的计算, 每次 重新 设置 画笔 数据 时,  计算一次
	static int drawMode; //画笔的 绘制 模式
	
	private BrushPainter brushRenderer;
	/**
	 * Chooses BrushPainter or the built-in Path pen; reloaded from PrefConfig by configure.
	 */
	private boolean useBrushEngine = true;
	
	// 记录笔画的 点列表, 临时 用 变量
	private short[] pointsMain;
	/**
	 * Both buffers hold x,y pairs as consecutive shorts, 256 pairs in 512 slots; pointsMain keeps
	 * every stroke since the last clear, pointsBatch only the stroke in progress.
	 */
	private short[] pointsBatch;//在 每个 笔画 结束时清空 

	// 记录 笔画 的点数
	private int pointCount;
	/**
	 * Both counts are in pairs, not shorts.
	 */
	private int batchPointCount;
	
	/**
	 * refreshDelay is the pause in milliseconds before final recognition, set by configure.
	 */
	private int strokeCount, brushWidth, refreshDelay;	
	// 手写输入方式, 影响画笔宽度和笔画记录等
	private byte inputMode; 
	
	private Paint paint;
	private Path strokePath;

	// 触摸事件 相关 状态
	private boolean commandFired; //是否 触发命令?
	private int lastX, lastY;
	private long lastEventTime, lastStrokeTime;
	/**
	 * Union of all areas drawn since the last clear, clipped to the screen; bounds fades, copies
	 * and invalidation. Null until configure runs.
	 */
	Rect dirtyRect;
	private Canvas bitmapCanvas;

	/**
	 * 0 idle, 1 waiting for interim candidates, 2 waiting for final recognition and clearing;
	 * advanced by onTick.
	 */
	private byte state;// 识别 状态		
	
	// 统计 笔画 尺寸
	private int maxDirtyX, maxDirtyY,
			minDirtyX, minDirtyY,
			updateCounter;
	
	// 笔画  历史事件 
	private List touchEvents;
	/**
	 * Swapped by flushBitmap; activeBitmapIndex -1 means none is shown.
	 */
	private Bitmap bitmaps[];
	// 手写面板 视图
	private TouchPanel view;
	/**
	 * clean nulls refresher and handler, so callers check both before posting or removing.
	 */
	StrokeRefresher refresher;
	Handler handler;
	// 输入法服务
	private ImeService_EPD service;
	// 手写功能
	private InputController panel;
	// 当前显示的位图索引
	private int activeBitmapIndex; 

	/**
	 * Only buffers, paint and bitmaps are built here; drawMode, brush and dirtyRect come from
	 * configure, which must run before drawing.
	 */
	public HandwritingStroke(TouchPanel p, ImeService_EPD s, InputController h) {
		view = p;
		service = s;
		panel = h;

		brushRenderer = new BrushPainter(service);
		refresher = new StrokeRefresher(this, p);

		pointsMain = new short[512];
		pointsBatch = new short[512];
		strokePath = new Path();
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setDither(true);
		paint.setAntiAlias(true);
		handler = new Handler();

		bitmaps = new Bitmap[2];
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i] = Bitmap.createBitmap(AppState.screenW, AppState.screenH,
					Bitmap.Config.ARGB_8888);
		}
		bitmapCanvas = new Canvas();	
	}

	// 清除各个缓存, 笔画还原
	private final void stopStroke(boolean clean) {
		if ((refresher != null) && (handler != null)) {
			handler.removeCallbacks(refresher);
		}
		state = 0;
		view.dragging = false;
		clearBuffers(clean);
	}

	// 根据 新的 触摸点 坐标, 更新最小/最大 坐标
	private final void expandDirtyRect(int x, int y) {
		// Takes screen coordinates; after resetStats the maxima start at Integer.MIN_VALUE and
		// minima at MAX_VALUE, so the first point sets all four.
		maxDirtyX = Math.max(x, maxDirtyX);
		maxDirtyY = Math.max(y, maxDirtyY);
		minDirtyX = Math.min(x, minDirtyX);
		minDirtyY = Math.min(y, minDirtyY);
	}
	
	// 取当前 画笔 颜色
	private final int pickColor(int colorIndex) {
		int color = 0xff000000;
		if ((AppState.colorPalette != null) && (AppState.colorPalette.length > 0)) {
			if ((PrefConfig.handwriteColorIdx < 0) || (PrefConfig.handwriteColorIdx >= AppState.colorPalette.length)) {
				PrefConfig.handwriteColorIdx = 0;
			}
			color = AppState.colorPalette[PrefConfig.handwriteColorIdx];
		}
		return color;
	}
		
	// 用于 画笔 的计算, 每次 重新 设置 画笔 数据 时,  计算一次(静态)
	public static final void computeDrawMode() {
		if (AppState.isPortrait) {
			switch (PrefConfig.portHwRecMode) {
			case 1:
				drawMode = 1;
				break;
			case 2:
				drawMode = 2;
				break;
			case 0:
			default:
				drawMode = 4;
				break;
			}
		} else { // 横屏情况下
			switch (PrefConfig.landHwRecMode) {
			case 1:
				drawMode = 1;
				break;
			case 2:
				drawMode = 2;
				break;
			case 0:
			default:
				drawMode = 4;
				break;
			}
		}
		// Modes other than 1 get bit 8, so mode 2 yields 10 and mode 0 yields 12.
		if (drawMode != 1) {
			drawMode |= 8;
		}
	}
	
	// 切换 绘制 用的 位图
	final void flushBitmap() {
		// First flush after a clear draws on bitmap 0, erased.
		if (activeBitmapIndex == -1) {
			activeBitmapIndex = 0;
			Bitmap b = bitmaps[activeBitmapIndex];
			b.eraseColor(0);
			bitmapCanvas.setBitmap(b);
		} else if ((drawMode & 1) == 0) {
			Bitmap b = bitmaps[activeBitmapIndex];
			activeBitmapIndex = 1 - activeBitmapIndex;
			Bitmap bn = bitmaps[activeBitmapIndex];
			bitmapCanvas.setBitmap(bn);
			if (b != null) {
				paint.setAlpha(((drawMode & 4) != 0) ? 207 : 187);
				bitmapCanvas.save();
				bitmapCanvas.clipRect(dirtyRect);
				// Clearing first makes the copy replace, not blend with, content from two flushes
				// ago.
				bitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				bitmapCanvas.drawBitmap(b, 0.0F, 0.0F, paint);
				bitmapCanvas.restore();
				// paint is shared with stroke drawing and drawTo, so full alpha must come back.
				paint.setAlpha(255);
			}
		}
	}

	// 更新统计信息
	private final void updateStats() {
		updateCounter++;
		if (updateCounter >= 10) {
			int ow, oh;
			int w = maxDirtyX - minDirtyX; // 宽
			int h = maxDirtyY - minDirtyY; //高
			if ((inputMode == 2) || (inputMode == 4)) {
				ow = AppState.prefs.getValue((short) 352);
				oh = AppState.prefs.getValue((short) 350);
				if (ow < w) {
					AppState.prefs.setValue((short) 352, w);
				}
				if (oh < h) {
					AppState.prefs.setValue((short) 350, h);
				}
			} else {
				ow = AppState.prefs.getValue((short) 356);
				oh = AppState.prefs.getValue((short) 354);
				if (ow < w) {
					AppState.prefs.setValue((short) 356, w);
				}
				if (oh < h) {
					AppState.prefs.setValue((short) 354, h);
				}
			}
			resetStats();
		}
	}

	private final void resetStats() {
		updateCounter = 0;
		maxDirtyX = Integer.MIN_VALUE;
		maxDirtyY = Integer.MIN_VALUE;
		minDirtyX = Integer.MAX_VALUE;
		minDirtyY = Integer.MAX_VALUE;
	}

	// 识别笔画
	public final void recognizeStrokes(boolean clean) {
		if ((pointCount >= 3) && (pointsMain != null)) {

			byte timeStamps[];
			if (AppState.core != null) {
				// Core access is serialized on the core object, as in commitStroke and
				// replayEvents.
				synchronized (AppState.core) { // 同步 访问 核心
					timeStamps = new byte[1];
					AppState.initStage[27] = 9;
					AppState.core.PlFind(timeStamps, 0, 9);
					int length = AppState.core.PlCount(0);
					if (length > 0) {
						if (!clean) {
							length = Math.min(length, 8);
						}
						AppState.sublistItems = new CoreString[length];
						int nr = 0;
						for (int i = 0; i < length; i++) {
							AppState.sublistItems[nr] = new CoreString();
							AppState.core.PlGetStr(AppState.sublistItems[nr], i, 0);
							if (clean || EmojiLoader.getInstance() == null
									|| (EmojiLoader.getInstance()
											.findPathIndex(AppState.sublistItems[nr].value) <= -1)) {
								nr++;
							}
						}
					} else {
						// With no candidates the final pass runs the query command before the list
						// is dropped.
						if (clean) {
							AppState.runQueryCmd();
						}
						AppState.sublistItems = null;
					}
				}
			}

			// Set even when core is null, so the panel still updates.
			AppState.candidateState = 1;
			BoardTouchPanel.keyEventOut.keyState = 786432;
			panel.update();
		}
	}

	/**
	 * Copies only dirtyRect of the shown bitmap; nothing is drawn between a clear and the next
	 * flushBitmap.
	 */
	public final void drawTo(Canvas canvas) {
		if ((activeBitmapIndex != -1) && (bitmaps != null)) {
			Bitmap b = bitmaps[activeBitmapIndex];
			if (b != null) {
				canvas.drawBitmap(b, dirtyRect, dirtyRect, paint);
			}
		}
	}

	/**
	 *  添加 点
	 * @param x 屏幕的 x坐标
	 * @param y  屏幕的 y坐标
	 */
	public final void addPoint(int x, int y) {
		// A new point cancels any pending recognition step, since onTick does nothing in state 0.
		state = 0;
		// The offset keeps coordinates down to minus the screen size non-negative, leaving -1 free
		// as a separator marker; x = -10 on a 1080-wide screen is stored as 1070.
		x += AppState.screenW; // 坐标 加上 屏幕尺寸 后 存储
		y += AppState.screenH;
		// Stops at 254 pairs, leaving two for appendSeparator; dropped points still widen the
		// extents.
		if (pointCount + 2 < 256) {
			int pos = pointCount << 1;
			pointsMain[(pos + 0)] = (short) x;
			pointsMain[(pos + 1)] = (short) y;
			pointCount += 1;
		}
		if (batchPointCount + 2 < 256) {
			int bpos = batchPointCount << 1;
			pointsBatch[(bpos + 0)] = (short) x;
			pointsBatch[(bpos + 1)] = (short) y;
			batchPointCount += 1;
		}
		expandDirtyRect(x - AppState.screenW, y - AppState.screenH);
	}

	/**
	 * Called when a stroke ends; range is where a first stroke can start a command.
	 */
	public final void commitStroke(Rect range) {
		view.removeCallbacks(view);
		strokeCount += 1;
		appendSeparator();

		//触发命令
		if ((inputMode == 2) && (PrefConfig.hasDash) && ((PrefConfig.hwDashRange & 0x1FFF) != 0)
				&& (strokeCount == 1) && (range != null) && (range.contains(
						pointsMain[0] - AppState.screenW,
						pointsMain[1] - AppState.screenH))) {
			commandFired = true;
			AppState.updateHandWritingConfig(PrefConfig.hwDashRange);
		}

		// 调用 手写笔画 的 识别 接口
		if (AppState.core != null) {
			synchronized (AppState.core) {
				// A fired command makes the core recognize in mode 1 instead of drawMode.
				int m = commandFired ? 1 : drawMode;
				AppState.core.PlHandWritingRecognizeAppand(pointsBatch, m);
			}
		}
		// 每个 笔画 都被 清空
		batchPointCount = 0;
		Arrays.fill(pointsBatch, (short) 0);

		// Bit 1 skips the interim pass and waits refreshDelay; otherwise interim candidates come
		// after 100 ms and onTick waits refreshDelay minus 100 more, so the final pass lands near
		// refreshDelay either way.
		if ((drawMode & 1) != 0) {
			state = 2;
			view.postDelayed(view, refreshDelay);
		} else {
			state = 1;
			view.postDelayed(view, 100L);
		}
		// Read by isWithinWindow.
		lastStrokeTime = System.currentTimeMillis();
	}
	/**
	 * Releases and nulls bitmaps, brush, buffers, paint and path and recycles recorded events; the
	 * drawing and point methods need these fields.
	 */
	public final void clean() {
		dirtyRect = null;
		if (brushRenderer != null) {
			brushRenderer.release();
		}
		brushRenderer = null;

		if ((refresher != null) && (handler != null)) {
			handler.removeCallbacks(refresher);
		}
		refresher = null;
		handler = null;
		state = 0;

		paint = null;
		pointsMain = null;
		pointsBatch = null;
		strokeCount = 0;
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				if (bitmaps[i] != null) {
					bitmaps[i].recycle();
					bitmaps[i] = null;
				}
			}
		}
		bitmaps = null;
		bitmapCanvas = null;
		activeBitmapIndex = -1;
		lastEventTime = 0L;
		lastStrokeTime = 0L;
		commandFired = false;
		strokePath = null;

		recycleEvents();
		touchEvents = null;
		resetStats();
	}

	/**
	 * Action 0 is down, 1 up, 2 move; dirtyRect must exist, so configure must have run.
	 */
	public final void drawEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int ac = event.getAction();
		Rect changed = null;
		if (ac == 0) {
			// Flushing on down moves earlier ink to the other bitmap, faded, before the new
			// stroke.
			flushBitmap();
		}
		
		if (!useBrushEngine) { //使用 默认的 笔画 引擎
			 changed = new Rect(); //笔画的 矩形
			int l = view.lastMoveX;
			int t = view.lastMoveY;
			// Padding on each side of every point: brush width plus fontOS.
			int m = brushWidth + AppState.fontOS;
			switch (ac) {
			case 0: //鼠标 点下
				strokePath.reset();
				strokePath.moveTo(x, y);
				// A zero-length curve so a down alone still marks the path.
				strokePath.quadTo(x, y, x, y); // 二次样条记录
				lastX = x;
				lastY = y;
				changed.set(x - m, y - m, x + m, y + m);
				break;
			case 1: //鼠标上弹
				// An up at the last move point would add a zero-length segment, so step one pixel
				// to leave a visible dot.
				if ((x == l) && (y == t)) {
					strokePath.lineTo(x + 1, y + 1);
				} else {
					strokePath.lineTo(x, y);
				}
				changed.set(x - m, y - m, x + m, y + m);
				changed.union(lastX - m, lastY - m, lastX + m, lastY + m);
				break;
			case 2: //鼠标 移动
			default:
				changed.set(lastX - m, lastY - m, lastX + m, lastY + m);
				// Curve to the midpoint of the previous move point and this one, with the previous
				// point as control; previous (100,100) and current (110,120) end at (105,110), the
				// start of the next segment.
				int x2 = x + l >> 1;
				int y2 = y + t >> 1;
				strokePath.quadTo(l, t, x2, y2);
				changed.union(l - m, t - m, l + m, t + m);
				changed.union(x2 - m, y2 - m, x2 + m, y2 + m);
				lastX = x2;
				lastY = y2;
			}
			bitmapCanvas.save();
			bitmapCanvas.clipRect(changed);

			// The whole path is redrawn but clipped to the changed area.
			bitmapCanvas.drawPath(strokePath, paint);
			bitmapCanvas.restore();
		} else { //使用 笔画引擎
			changed = brushRenderer.onTouch(bitmapCanvas, event);
		}
		if (changed != null) {
			// Rect.intersect clips in place; an area entirely off screen is dropped and not
			// invalidated.
			if (changed.intersect(0, 0, AppState.screenW, AppState.screenH)) {
				dirtyRect.union(changed);
			} else {
				changed = null;
			}
		}
		view.lastMoveX = x;
		view.lastMoveY = y;
		// On down the whole dirtyRect is invalidated, since flushBitmap has just rewritten it;
		// moves and ups invalidate only the changed area through the parent.
		if (ac == 0) {
			view.postInvalidate(dirtyRect.left, dirtyRect.top,
					dirtyRect.right, dirtyRect.bottom);
		} else if ((view.getParent() != null) && (changed != null)) {
			view.getParent().invalidateChild(view, changed);
		}
	}
	
	// 笔画事件
	public final void recordEvent(MotionEvent event) {
		if ((inputMode != 2) && (inputMode != 4)) {
			return;
		}
		if (touchEvents == null) {
			touchEvents = new ArrayList();
		}
		if (event == null) {
			return;
		}
		long ct = System.currentTimeMillis();
		if ((ct - lastEventTime > 1000L) && (event.getAction() == 0)) {
			touchEvents.clear();
		}
		lastEventTime = ct;
		touchEvents.add(MotionEvent.obtain(event));
	}
	
	/**
	 * 是否在有效窗口中
	 */
	public final boolean isWithinWindow() {
		return System.currentTimeMillis() - lastStrokeTime <= ((drawMode & 1) != 0 ? 0
				: 500) + refreshDelay;
	}
	
	public final boolean isCleared() {
		return activeBitmapIndex == -1;
	}	

	public final void resetState() {
		state = 0;
	}

	/**
	 * Runs when the panel's posted callback fires. State 1 shows up to eight interim candidates
	 * and reschedules; state 2 shows the full list, restores the dash config if a command fired,
	 * clears everything and counts the recognition.
	 */
	public final void onTick() {
		switch (state) {
		case 1: // 识别 笔画
			state = 2;
			recognizeStrokes(false);
			view.postDelayed(view, refreshDelay - 100);
			break;
		case 2: // 还原状态
			recognizeStrokes(true);
			if (commandFired) {
				AppState.updateHandWritingConfig(0);
			}
			stopStroke(true);
			updateStats();
		}
	}

	public final boolean isEmpty() {
		return pointCount == 0;
	}

	// 写入 笔画 分隔符
	public final void appendSeparator() {
		int pos = 508;
		if (pointCount + 2 <= 256) {
			pos = pointCount << 1;
			pointCount += 2;
		} else {
			pointCount = 256;
		}
		pointsMain[(pos + 0)] = -1;
		pointsMain[(pos + 1)] = 0;
		pointsMain[(pos + 2)] = -1;
		pointsMain[(pos + 3)] = -1;

		int bpos = 508;
		if (batchPointCount + 2 <= 256) {
			bpos = batchPointCount << 1;
			batchPointCount += 2;
		} else {
			batchPointCount = 256;
		}
		pointsBatch[(bpos + 0)] = -1;
		pointsBatch[(bpos + 1)] = 0;
		pointsBatch[(bpos + 2)] = -1;
		pointsBatch[(bpos + 3)] = -1;
	}

	public final void cancel() {
		view.removeCallbacks(view);
		stopStroke(true);
	}

	public final void stopRefresh() {
		if ((refresher != null) && (handler != null)) {
			handler.removeCallbacks(refresher);
		}
	}

	/**
	 * Starts the refresher unless drawMode is 1; StrokeRefresher then reposts itself until
	 * removed.
	 */
	public final void scheduleRefresh() {
		if ((refresher != null) && (handler != null) && (drawMode != 1)) {
			int offset = drawMode == 4 ? 450 : 300;
			handler.postDelayed(refresher, offset);
		}
	}

	/**
	 * Resetting the time makes the next down begin a new history.
	 */
	public final void recycleEvents() {
		if (touchEvents != null) {
			for (int i = 0; i < touchEvents.size(); i++) {
				if (touchEvents.get(i) != null) {
					((MotionEvent) touchEvents.get(i)).recycle();
				}
			}
			touchEvents.clear();
			lastEventTime = 0L;
		}
	}

	// 重放 记录的 笔迹
	public final void replayEvents() {
		if (((inputMode != 2) && (inputMode != 4))
				|| (touchEvents == null) 
				|| (touchEvents.size() <= 0)) {
			return;
		}
		pointCount = 0;
		Arrays.fill(pointsMain, (short) 0);
		batchPointCount = 0;
		Arrays.fill(pointsBatch, (short) 0);
		strokeCount = 0;
		for (int i = 0; i < touchEvents.size(); i++) {
			MotionEvent event = (MotionEvent) touchEvents.get(i);
			drawEvent(event);
			int action = event.getAction();
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (action) {
			case 0:
			default:
				addPoint(x, y);
				break;
			case 1: //鼠标 弹起状态
				addPoint(x, y);
				appendSeparator();
				if (AppState.core != null) {
					synchronized (AppState.core) {
						AppState.core.PlHandWritingRecognizeAppand(pointsBatch,
								drawMode);
					}
				}
				batchPointCount = 0;
				Arrays.fill(pointsBatch, (short) 0);
			}
			event.recycle();
		}
		touchEvents.clear();
	}

	
	// 重新 配置
	public final void reset() {
		configure(inputMode);
	}

	/**
	 * Applies input mode m and current preferences and resets display state; point buffers and
	 * bitmap contents are left as they are.
	 */
	public final void configure(byte m) {
		inputMode = m;
		state = 0;
		computeDrawMode();

		if (dirtyRect == null) {
			dirtyRect = new Rect();
		}
		dirtyRect.setEmpty();
		// Speed 0 gives 256 ms and each step adds 128; speed 2 gives 512.
		refreshDelay = (PrefConfig.handwriteSpeed << 7) + 256;
		int pickedColor = pickColor(m);
		useBrushEngine = PrefConfig.brushEngineEnabled;
		if (!useBrushEngine) { // 使用 默认的 笔画 引擎

			// Scale 1.5 and brush setting 3 give 9 + 2 = 11 pixels, 12 in modes 2 and 4.
			brushWidth = ((int) (AppState.appScale
								* PrefConfig.handwriteBrush 
								* 2.0F) + 2);
			if ((inputMode == 2) || (inputMode == 4)) {
				brushWidth += 1;
			}
			strokePath.reset();
			paint.setColor(pickedColor);
			paint.setStrokeWidth(brushWidth);
		} else { // 使用 笔画引擎
			// The setting indexes BrushLevel, one lower but not below 0 when drawMode has bit 4;
			// BrushScale index is 1 for modes 2 and 4, else 0.
			brushWidth = PrefConfig.handwriteBrush;
			if ((drawMode & 0x4) != 0) {
				brushWidth = Math.max(0, brushWidth - 1);
			}
			int scaleOffset = (inputMode == 2) || (inputMode == 4) ? 1 : 0;
			brushRenderer.configure(BrushLevel.values()[brushWidth],
					pickedColor, R.drawable.brush,
					BrushScale.values()[scaleOffset]);
		}
		strokeCount = 0;
		activeBitmapIndex = -1;
		commandFired = false;
		lastEventTime = 0L;
		lastStrokeTime = 0L;
		recycleEvents();
		resetStats();
	}

	// 清除 点缓存 和 位图
	public final void clearBuffers(boolean repaint) {
		strokeCount = 0;

		pointCount = 0;
		if (pointsMain != null) {
			Arrays.fill(pointsMain, (short) 0);
		}
		batchPointCount = 0;
		if (pointsBatch != null) {
			Arrays.fill(pointsBatch, (short) 0);
		}
		// The panel clears its drawing (draw state 1) on its next draw.
		view.drawState = 1;
		commandFired = false;
		if ((refresher != null) && (handler != null)) {
			handler.removeCallbacks(refresher);
		}
		if (dirtyRect != null) {
			dirtyRect.setEmpty();
		}
		activeBitmapIndex = -1;
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				if (bitmaps[i] != null) {
					bitmaps[i].eraseColor(0);
				}
			}
		}
		if (repaint) {
			view.invalidateOverlay();
		}
	}
}
