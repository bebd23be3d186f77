/*
 * Loads keyboard skin descriptions into per-type BoardSkin instances, fits their layout to the
 * current board width and display density, and paints the board background and the key faces into
 * bitmaps. loadSkin reads a resource and parses it, while the overridden onSection and onValue
 * hooks, keyed by section hash, create and fill the layout objects; it then derives scaleX, scaleY
 * and skinScale and applies them. Much of the state is static and shared by every skin: the
 * skinData table, the background boardBitmap and its heights, the two-slot buffer ring used by
 * renderBoard, the theme objects, and the symbol and icon bitmaps. setSkinEnabled runs
 * updateLayoutScale before type 0 is loaded, because loadSkin reads the AppState scales and bounds
 * it sets. drawKeyText, with keyCodeToIcon and classifyKey, turns a key's five code values into a
 * main label, icons, arrows and small secondary glyphs placed around the key center.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;
import com.baidu.util.GraphicsLibrary;

import java.io.InputStream;

public final class BoardSkin extends KeyMapBase {
	/**
	 * Shared across all skins; getSlot returns the KeyLabel backgrounds, a nonzero count replaces
	 * the layout width when the density scale is looked up, and scale resizes it.
	 */
	public static TableParser skinData;
	/**
	 * Set only by loadSkin for index 0, and cleared by release.
	 */
	public static BoardSkin currentSkin;
	/**
	 * Read from attribute 40 of the main section, only while the skin type is 0; it sizes both
	 * offset arrays to (mapCount + 1) * 2 entries.
	 */
	public static short mapCount;
	/**
	 * x,y pairs indexed by curIndex * 2; scaleOffsets rescales every pair after the first from
	 * baseOffsets.
	 */
	public static int[] scaledOffsets;
	/**
	 * Unscaled copy of the pairs, so repeated rescaling never compounds.
	 */
	private static int[] baseOffsets;
	/**
	 * Square pixel copy of the scroll drawable, scrollSize wide, tinted by createScrollPatch;
	 * scrollChunk is its nine-patch chunk.
	 */
	private static int[] scrollPixels;
	/**
	 * bufferIndex selects the slot of the two-entry buffer ring and is always 0 or 1.
	 */
	private static byte scrollSize, bufferIndex;
	private static byte[] scrollChunk;
	/**
	 * Section counts found in the raw data for non-default skins; onSection uses them in place of
	 * the counts from the main section.
	 */
	private static int partCount, tailCount;
	public RegionInfo mainLayout;
	public LayoutNode topBar;
	public LayoutDefaults sideBar;
	public SkinConfig bottomBar;
	public TextInfo extraLayout;
	/**
	 * Both arrays are indexed from 1; slot 0 is never filled, so their lengths are the section
	 * counts plus one.
	 */
	public ElementData keys[], subKeys[];
	/**
	 * The skin type that last drew into each buffer slot; 0 is written on reset, so any nonzero
	 * type then fails the match in canReuseBuffer.
	 */
	private static byte[] bufferKeys = new byte[2];
	private static Bitmap[] buffers = new Bitmap[2];
	public KeyLayout popupLayout;
	/**
	 * After applyScale, the narrowest horizontal gap between a key and either board edge, or 0
	 * when no gap is narrower than the board.
	 */
	public short clipWidth;
	/**
	 * Scaled height of the main layout, plus the mini map bottom when that mode is on.
	 */
	public int boardBottom;
	private Paint paint;
	/**
	 * skinScale resizes skinData, scaleX and scaleY resize layout geometry, and keyScale keeps the
	 * scaleY used for key heights.
	 */
	private float skinScale, scaleX, scaleY, keyScale;
	/**
	 * Shared background bitmap; it only grows, and boardH records how many of its rows currently
	 * hold a valid picture.
	 */
	public static Bitmap boardBitmap;
	private static int lastBoardH;
	public static int boardH;
	/**
	 * Extra rows above the board in boardBitmap; drawBitmapAt moves the drawing up by this amount
	 * for theme modes above 0.
	 */
	public static int candOffsetY;
	public static int offsetH;
	public static byte lastState;
	/**
	 * Average color of the drawn background, or the solid theme color.
	 */
	public static int avgColor;
	private static NinePatch keyBgNormal, keyBgPressed, keyBgSpecial;
	/**
	 * Recomputed from the key height on every drawKeyText call.
	 */
	private static int keyTextSize, smallTextSize, largeTextSize;
	/**
	 * keyIcons holds 16 alpha masks, the last two borrowed from symbolBitmaps; symbolBitmaps holds
	 * 34 entries loaded by loadSymbols.
	 */
	private static Bitmap keyIcons[], symbolBitmaps[];
	public static String[] keyLabels;
	/**
	 * Clamped to 0..3 by loadSettings; above 1 it is then set to 3 or 2 from a theme flag.
	 */
	public static byte themeMode;
	/** Theme mode 3: the theme's stretch image as a nine-patch, drawn behind the candidates. */
	public static SkinImage candSkin;
	/**
	 * Non-null only while a theme with mode above 0 is loaded; resetThemeCache cleans it.
	 */
	public static KeyboardSkin skinTheme;
	public static byte langMode, caseMode;
	private String skinPath;
	public static ColorMatrixColorFilter grayFilter;
	/**
	 * Reused by drawTo so that no Rect is allocated per draw.
	 */
	private Rect tmpRect;
	private byte skinType;

	/**
	 * One entry per symbol bitmap: bit 2 lets loadSymbols rescale the image, bit 1 keeps only its
	 * alpha channel.
	 */
	private static final byte[] bitmapFlags = { 3, 3, 3, 3, 3, 0, 0, 3, 3, 2,
			2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 3, 3, 3, 2, 3, 3, 3, 3, 3,
			2 };
	/**
	 * Sizes the skins array, which is indexed by skin type.
	 */
	public final static int skinTypeCount = AppStrings.skinNames.length + 3;
	public static BoardSkin[] skins = new BoardSkin[skinTypeCount];

	/**
	 * Maps a skin type to the source of its background: 3 for types 12 and 13, otherwise 2 for
	 * type 21 or 1 for any other type while a theme or the mini map is on, and else 0, meaning the
	 * skin's own background slot. drawTo draws the shared boardBitmap for any result above 0.
	 */
	public static final byte resolveMode(byte t) {
		byte theme = 0;
		if (t == 13 || t == 12) {
			theme = 3;
		} else if (themeMode > 0 || AppState.miniMapMode > 0) {
			if (t == 21)
				theme = 2;
			else
				theme = 1;
		}
		return theme;
	}

	/**
	 * Rescales every offset pair except the first using the scale factors of skins[index], which
	 * must exist when mapCount is above 0. For example, with scaleX 1.5 a base x of 100 becomes
	 * 150.
	 */
	public static final void scaleOffsets(byte index) {
		if (mapCount > 0)
			for (int count = baseOffsets.length, i = 2; i < count; i += 2) {
				scaledOffsets[i + 0] = (int) (skins[index].scaleX * baseOffsets[i + 0]);
				scaledOffsets[i + 1] = (int) (skins[index].scaleY * baseOffsets[i + 1]);
			}
	}

	public static final Bitmap getSymbolBitmap(byte index) {
		return symbolBitmaps != null ? symbolBitmaps[index] : null;
	}

	/**
	 * Returns true when the current slot has to be redrawn: the bitmap is null or recycled, or the
	 * slot was last drawn by another skin type or holds another bitmap. In that case it records
	 * this skin type for the slot. Only when the slot matches does it advance bufferIndex and
	 * return false.
	 */
	public final boolean canReuseBuffer(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			bufferKeys[bufferIndex] = skinType;
			return true;
		} else if (skinType != bufferKeys[bufferIndex]
				|| bitmap != buffers[bufferIndex]) {
			bufferKeys[bufferIndex] = skinType;
			return true;
		}
		++bufferIndex;
		if (bufferIndex >= 2)
			bufferIndex = 0;
		return false;
	}

	/**
	 * The path is the scaled resource directory, then the index, then the extension; any failure
	 * to open or decode gives null.
	 */
	public static final Bitmap loadAssetBitmap(byte index) {
		Bitmap map = null;
		try {
			String name = SysFileManager.getScaledResPath() + index
					+ AppStrings.fileExts[4];
			InputStream in = sContext.getAssets().open(name);
			map = BitmapFactory.decodeStream(in);
		} catch (Exception ex) {
		}
		return map;
	}

	/**
	 * Decides whether the mini map layout applies and derives the board's scale and horizontal
	 * bounds from that. When capturing, miniMapMode becomes -1, which loadSkin treats as sizing to
	 * boardPer percent of the screen width.
	 */
	public static final void updateLayoutScale(boolean capturing) {
		float oldSelfScale = AppState.selfScale;
		// The mini map is used only when the render mode is not 2, preference flag 70 is set, the
		// screen is portrait, config flag 42 is clear and no capture is running.
		if (AppState.renderMode != 2 && AppState.prefs.getFlag(70)
				&& AppState.isPortrait && !AppState.configFlags[42]
				&& !capturing) {
			byte miniMode = MiniMapLayout.getMiniMapMode();
			int l = MiniMapLayout.getLeft();
			int r = MiniMapLayout.getRight();
			// A mode of 0 is replaced by mode 2, so once this branch is taken the mini map is
			// always on.
			if (miniMode == 0) {
				MiniMapLayout.setMiniMapMode(2);
				miniMode = 2;
			}
			if (miniMode > 0) {
				AppState.miniMapMode = miniMode;
				// Board width as a whole percentage of the screen; for example, left 40 and right
				// 680 on a 720 pixel screen give 100 * 640 / 720 = 88.
				AppState.boardPer = 100 * (r - l) / AppState.screenW;
			}
		} else {
			AppState.boardPer = 100;
			AppState.miniMapMode = 0;
			if (capturing)
				AppState.miniMapMode = (byte) -1;
		}
		if (AppState.miniMapMode > 0 && !capturing) {
			// For example, appScale 2 with boardPer 88 gives a selfScale of 1.76; pad mode then
			// averages this with the system scale.
			AppState.selfScale = AppState.appScale * AppState.boardPer / 100f;
			if (AppState.isPadMode)
				AppState.selfScale = (AppState.selfScale + AppState.sysScale) / 2f;
			AppState.miniModeGap = (short) (AppState.appScale * 4);
			MiniMapLayout.updateMiniMap();
			// Modes 1 and 2 take the mini map's left and right edges; any other positive mode
			// keeps the full board width.
			switch (AppState.miniMapMode) {
			case 1:
			case 2:
				AppState.boardL = (short) MiniMapLayout.getLeft();
				AppState.boardR = (short) MiniMapLayout.getRight();
				break;
			default:
				AppState.boardL = 0;
				AppState.boardR = AppState.boardW;
				break;
			}
		} else {
			AppState.selfScale = AppState.appScale;
			AppState.boardL = 0;
			AppState.boardR = AppState.boardW;
		}
		if (EmojiLoader.getInstance() != null)
			EmojiLoader.getInstance().reset();
		// The candidate area always follows the board bounds just set, with neutral adjustment and
		// gap.
		AppState.candL = AppState.boardL;
		AppState.candR = AppState.boardR;
		AppState.candAdj = 1f;
		AppState.candGap = 0;
		AppState.fontOS = (byte) (2.5 * AppState.selfScale);
		// Symbols and skinData are only rebuilt when selfScale actually changed, so repeated calls
		// at the same scale cost nothing.
		if (oldSelfScale != AppState.selfScale) {
			loadSymbols();
			float resScale, scale = 1f;
			// A default RegionInfo supplies the reference width for the density lookup, unless
			// skinData has a nonzero count.
			Rect bounds = new RegionInfo().bounds;
			resScale = DeviceInfo.getDensityScale(bounds.width(),
					AppState.isPortrait);
			if (skinData != null && skinData.count != 0)
				resScale = DeviceInfo.getDensityScale(skinData.count, true);
			if (resScale == AppState.selfScale) {
				resScale = 1f;
			} else {
				// For example, selfScale 2 against a resource scale of 1.5 gives 1.333; in mini
				// map mode the smaller mini map scale replaces selfScale.
				scale = AppState.selfScale / resScale;
				if (AppState.miniMapMode > 0
						&& AppState.appScale * MiniMapLayout.getScaleRatio()
								/ 100 < AppState.selfScale) {
					scale = AppState.appScale
							* MiniMapLayout.getScaleRatio() / 100 / resScale;
				}
			}
			if (skinData != null)
				skinData.scale(scale);
			AppState.skinresScale = scale;
		}
	}

	/**
	 * Draws this skin's background at (bx, by): from the shared bitmap for themed or mini map
	 * modes, otherwise from the skin slot named by mainLayout.originX, stretched over the layout
	 * bounds.
	 */
	public void drawTo(Canvas canvas, Paint paint, int bx, int by) {
		byte theme = resolveMode(skinType);
		if (theme > 0) {
			drawBitmapAt(canvas, paint, bx, by, theme);
		} else {
			KeyLabel bg = skinData.getSlot(mainLayout.originX);
			if (bg != null) {
				if (tmpRect == null)
					tmpRect = new Rect();
				tmpRect.set(mainLayout.bounds);
				tmpRect.offset(bx, by);
				bg.drawState(canvas, paint, tmpRect, false, (byte) 0);
			}
		}
	}

	/**
	 * Always draws at x 0.
	 */
	public static final void drawAt(Canvas canvas, Paint paint, int y, byte t) {
		drawBitmapAt(canvas, paint, 0, y, t);
	}

	/**
	 * For t above 0 the bitmap is drawn candOffsetY higher, because setBoardHeight made it that
	 * many rows taller than the board for types 1 and 3.
	 */
	public static final void drawBitmapAt(Canvas canvas, Paint paint, int bx,
			int by, byte t) {
		if (t > 0)
			by -= candOffsetY;
		canvas.drawBitmap(boardBitmap, bx, by, paint);
	}

	/**
	 * Fills a triangle centered on (x, y); dir 0 points up, 1 down, 2 left, 3 right, and any other
	 * value is drawn as 0. For size 16, half is 8, w is 5 and h is 4; sizes too small to give a
	 * nonzero w or h draw nothing.
	 */
	private static final void drawArrow(Canvas canvas, Paint paint, int x,
			int y, int size, int dir) {
		int half = size >> 1;
		int w = half * 5 >> 3;
		int h = half >> 1;
		if (w == 0 || h == 0) {
			return;
		}
		Path path = new Path();
		switch (dir) {
		default:
		case 0:
			path.moveTo(x, y - h);
			path.lineTo(x - w, y + h);
			path.lineTo(x + w, y + h);
			break;
		case 1:
			path.moveTo(x, y + h);
			path.lineTo(x - w, y - h);
			path.lineTo(x + w, y - h);
			break;
		case 2:
			path.moveTo(x - h, y);
			path.lineTo(x + h, y - w);
			path.lineTo(x + h, y + w);
			break;
		case 3:
			path.moveTo(x + h, y);
			path.lineTo(x - h, y - w);
			path.lineTo(x - h, y + w);
			break;
		}
		path.close();
		canvas.drawPath(path, paint);
	}

	/**
	 * Loads the named resource, parses it, and derives the scale factors; the do/while(false)
	 * block lets each failure or early finish break to the single return. Index 0 only becomes
	 * currentSkin and is neither scaled nor marked loaded. A layout width of 0 also skips scaling.
	 */
	private final boolean loadSkin(byte index, String name, boolean full) {
		boolean success = false;
		do {
			this.data = loadResource(name, (byte) 3);
			if (this.data == null)
				break;
			ensureAssets();
			// These counts must be read before parse, because onSection uses them to size the key
			// arrays.
			if (!AppState.defaultSkin) {
				partCount = findSectionValue(this.data, 4932953);
				tailCount = findSectionValue(this.data, 5523792);
			}
			parse(this.data, true);
			if (mainLayout == null)
				mainLayout = new RegionInfo();
			int bw = mainLayout.bounds.width();
			if (bw > 0) {
				int capW;
				// Capture mode sizes to a percentage of the screen; otherwise the target width is
				// the current board span.
				if (AppState.miniMapMode == (byte) -1)
					capW = AppState.screenW * AppState.boardPer / 100;
				else
					capW = AppState.boardR - AppState.boardL;
				bw = mainLayout.bounds.width();
				if (bw == capW) {
					scaleX = 1f;
				} else {
					// For example, a 480 pixel layout on a 640 pixel board gives scaleX 1.333.
					scaleX = (float) capW / bw;
				}
				float resScale = DeviceInfo.getDensityScale(bw,
						AppState.isPortrait);
				if (resScale == AppState.selfScale) {
					scaleY = 1f;
				} else {
					scaleY = AppState.selfScale / resScale;
				}
				// Stores the scaled height of the main layout plus the top bar for the portrait
				// main skin, enlarged by scaleFor(5), which is 1.25 in portrait.
				if (AppState.isPortrait && index == 0
						&& AppState.miniMapMode <= 0) {
					float scale = scaleY * scaleFor(5);
					if (topBar != null)
						AppState.prefs.setShort(2510,
								Math.round(mainLayout.bounds.height() * scale)
										+ Math.round(topBar.bounds.height()
												* scale));

				}

				// In mini map mode scaleY is recomputed from appScale and then multiplied by the
				// mini map size ratio and fixed factors.
				if (AppState.miniMapMode > 0) {
					if (resScale == AppState.selfScale)
						scaleY = 1f;
					else
						scaleY = AppState.appScale
								* 71
								/ (100f * resScale);
					scaleY = (float) (scaleY * (MiniMapLayout.getScaleRatio()
							/ 100f * 1.62f / 0.85));
				}

				// Outside the mini map the user's size adjustment step is applied, for example
				// 1.05 for step 1 in portrait.
				if (AppState.miniMapMode <= 0)
					scaleY *= scaleFor(PrefConfig.sizeAdjust);
				keyScale = scaleY;
				boardBottom = Math.round(mainLayout.bounds.height() * scaleY);
				// As in updateLayoutScale, a nonzero skinData count replaces the layout width in
				// the density lookup.
				if (skinData.count != 0)
					resScale = DeviceInfo.getDensityScale(skinData.count, true);
				if (resScale == AppState.selfScale) {
					skinScale = 1f;
				} else {
					skinScale = AppState.selfScale / resScale;
					if (AppState.miniMapMode > 0
							&& AppState.appScale
									* MiniMapLayout.getScaleRatio() / 100 < AppState.selfScale) {
						skinScale = AppState.appScale
								* MiniMapLayout.getScaleRatio() / 100 / resScale;
					}
				}
				AppState.skinresScale = skinScale;
				if (AppState.miniMapMode > 0)
					boardBottom += MiniMapLayout.getBottom();
				else if (AppState.miniMapMode == (byte) -1) {
					if (bw == AppState.boardW)
						scaleX = 1f;
					else
						scaleX = (float) AppState.boardW / bw;
				}
			}
			// init runs on the unscaled geometry and passes keys a flag that says whether any
			// scaling follows.
			init();
			if (index == 0) {
				currentSkin = this;
				success = true;
				break;
			}
			if (bw == 0) {
				success = true;
				break;
			}
			if (skinScale != 1f)
				skinData.scale(skinScale);
			if (scaleX != 1f || scaleY != 1f) {
				applyScale();
			}
			// After scaling, the main layout spans the full board width down to the scaled bottom.
			mainLayout.bounds.bottom = boardBottom;
			mainLayout.bounds.right = AppState.boardW;
			loadSettings();
			loaded = true;
			success = true;
		} while (false);
		return success;
	}

	/**
	 * Drops this skin's layout objects and path, and resets its type to 0; the shared static state
	 * is left untouched.
	 */
	public final void clean() {
		skinType = 0;
		mainLayout = null;
		popupLayout = null;
		topBar = null;
		sideBar = null;
		bottomBar = null;
		keys = null;
		extraLayout = null;
		subKeys = null;
		skinPath = null;
	}

	/**
	 * Makes boardBitmap hold a background at least cht rows tall for type t: types 1 and 3 add the
	 * offset height above the board, type 2 uses cht as given, and any other type clears all
	 * heights. The bitmap is replaced only when it must grow, and it is redrawn only when cht
	 * exceeds the rows already valid; for example, with 300 valid rows a request for 250 keeps the
	 * existing picture.
	 */
	public final void setBoardHeight(byte t, int cht) {
		switch (t) {
		default:
			cht = 0;
			break;
		case 1:
		case 3:
			candOffsetY = getOffsetHeight(false);
			cht += candOffsetY;
			lastBoardH = cht;
			break;
		case 2:
			break;
		}
		// Type 3 without a theme forces boardH to 0, so the background below is always redrawn.
		if (t == 3 && themeMode == 0)
			boardH = 0;
		if (cht == 0) {
			lastBoardH = boardH = candOffsetY = 0;
			return;
		}
		int old = boardBitmap == null || boardBitmap.isRecycled() ? 0
				: boardBitmap.getHeight();
		short bw = AppState.boardW;
		boolean visible = false;
		// Growing recycles the old bitmap first and always allocates it at the full board width.
		if (cht > old) {
			boardH = 0;
			if (boardBitmap != null) {
				boardBitmap.recycle();
				boardBitmap = null;
			}
			boardBitmap = Bitmap.createBitmap(bw, cht, Bitmap.Config.ARGB_8888);
			visible = true;
		} else if (cht > boardH)
			visible = true;
		if (visible) {
			Canvas canvas = new Canvas();
			canvas.setBitmap(boardBitmap);
			boardH = cht;
			Paint paint = new Paint();
			if (themeMode > 0) {
				// Tile mode 10 fills with the theme's solid color; the other modes need a
				// background bitmap and position it as a nine-patch, a repeat tile, centered,
				// stretched, cropped to aspect, or at the top left.
				if (skinTheme.tileMode == 10) {
					canvas.drawColor(skinTheme.sliceCount);
					avgColor = skinTheme.sliceCount;
				} else {
					Bitmap background = skinTheme.backgroundBitmap;
					if (background != null)
						switch (skinTheme.tileMode) {
						case 9:
							new NinePatch(background, skinTheme.tileBytes, null)
									.draw(canvas, new Rect(0, 0, bw, cht));
							break;
						case 3:
							paint.setShader(new BitmapShader(background,
									Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
							canvas.drawPaint(paint);
							break;
						case 5:
							canvas.drawBitmap(background,
									bw - background.getWidth() >> 1, cht
											- background.getHeight() >> 1, null);
							break;
						case 1:
							canvas.drawBitmap(background, new Rect(0, 0,
									background.getWidth(),
									background.getHeight()), new Rect(0, 0,
									bw, cht), null);
							break;
						case 4:
							// Cropping keeps the target aspect ratio: for a 720 by 480 target
							// (0.667) and a 1000 by 500 image (0.5), the middle 750 source columns
							// from x 125 are used; for flatter targets, rows are taken from the
							// image top.
							float target_fh = (float) cht / (float) bw;
							float src_fh = (float) background.getHeight()
									/ (float) background.getWidth();
							Rect src, dst;
							if (target_fh >= src_fh) {
								int src_use_w = (int) (background.getHeight() / target_fh);
								int src_start_x = (background.getWidth() - src_use_w) >> 1;
								src = new Rect(src_start_x, 0, src_start_x
										+ src_use_w, background.getHeight());
								dst = new Rect(0, 0, bw, cht);
							} else {
								int dst_use_h = (int) (target_fh * background
										.getWidth());
								src = new Rect(0, 0, background.getWidth(),
										0 + dst_use_h);
								dst = new Rect(0, 0, bw, cht);
							}
							canvas.drawBitmap(background, src, dst, null);
							break;
						default:
							canvas.drawBitmap(background, 0, 0, null);
							break;
						}
					int x0 = bw >> 1;
					int y0 = cht >> 1;
					Rect rect = new Rect(0, 0, bw, cht);
					// The average color is taken over the whole freshly drawn area.
					avgColor = GraphicsLibrary.getAvgClr(boardBitmap, rect);
				}
			} else {
				KeyLabel bg = skinData.getSlot(mainLayout.originX);
				if (bg != null)
					bg.drawState(canvas, paint,
							new Rect(0, 0, bw, cht), false, (byte) 0);
			}
			// This feature darkens the whole background with translucent black.
			if (PrefConfig.feature32Enabled) {
				canvas.clipRect(0, 0, bw, cht);
				canvas.drawColor(0x7F000000);
			}
			// Clearing the buffer keys forces renderBoard's callers to redraw the keys over the
			// new background.
			if (bufferKeys != null)
				bufferKeys[0] = bufferKeys[1] = 0;
		}
		switch (t) {
		default:
			break;
		// Type 2 aligns to the height last set for type 1 or 3: for example, lastBoardH 400 and
		// cht 350 give an offset of 50, and a taller cht gives 0.
		case 2:
			if (cht > lastBoardH)
				candOffsetY = 0;
			else
				candOffsetY = lastBoardH - cht;
			break;
		}
	}

	/**
	 * Adds heights only in mini map mode or theme modes 1 and 2: the top bar when it sits at
	 * position type 2 or 4 and exclude is false, and one popup key with its vertical margins when
	 * hardkeyType is above 1.
	 */
	public final int getOffsetHeight(boolean exclude) {
		int offset = 0;
		if (AppState.miniMapMode > 0 || themeMode == 2 || themeMode == 1) {
			if (!exclude && topBar != null
					&& (topBar.posType == 2 || topBar.posType == 4)) {
				offset += topBar.bounds.height();
			}
			if (popupLayout != null && popupLayout.hardkeyType > 1) {
				offset += popupLayout.keySize[1]
						+ popupLayout.keyMargins[1]
						+ popupLayout.keyMargins[3];
			}
		}
		return offset;
	}

	/**
	 * Draws the board into the current buffer slot and flips bufferIndex, so the returned bitmap
	 * is in the other slot once this returns. A slot is reallocated only when the layout is taller
	 * than the slot's bitmap; otherwise it is cleared and reused.
	 */
	public final Bitmap renderBoard(boolean renderKeys) {
		byte bufIdx = bufferIndex;
		if (bufferIndex == 0)
			bufferIndex = 1;
		else
			bufferIndex = 0;
		int oldH = buffers[bufIdx] == null || buffers[bufIdx].isRecycled() ? 0
				: buffers[bufIdx].getHeight();
		if (mainLayout.bounds.height() > oldH)
			buffers[bufIdx] = Bitmap.createBitmap(mainLayout.bounds.width(),
					mainLayout.bounds.height(), Bitmap.Config.ARGB_8888);
		else
			buffers[bufIdx].eraseColor(0);
		Canvas canvas = new Canvas();
		canvas.setBitmap(buffers[bufIdx]);
		Bitmap bitmap = buffers[bufIdx];
		Paint paint = (this.paint = new Paint());
		Rect tmpBounds = new Rect();
		// When the keyboard view draws a shared background itself, only the keys are drawn here.
		if (!AppState.imeService.keyboardView.hasSharedBackground())
			drawTo(canvas, paint, 0, 0);
		// Skin type 19 gets its background only.
		if (skinType == 19)
			return buffers[bufIdx];
		// With hardkeyType 0 the popup strip is the key size times rowCount, vertical when spacing
		// is 0 and horizontal otherwise, widened by the key margins on each side.
		if (popupLayout != null && popupLayout.hardkeyType == 0) {
			int x = popupLayout.keySize[0], y = popupLayout.keySize[1];
			if (popupLayout.spacing == 0)
				y *= popupLayout.rowCount;
			else
				x *= popupLayout.rowCount;
			tmpBounds.set(popupLayout.keyOffset[0]
					- popupLayout.keyMargins[0], popupLayout.keyOffset[1]
					- popupLayout.keyMargins[1], x + popupLayout.keyOffset[0]
					+ popupLayout.keyMargins[2], y + popupLayout.keyOffset[1]
					+ popupLayout.keyMargins[3]);
			// A themed nine-patch replaces the skin's slot only for theme modes above 1 that have
			// the flag set.
			if (themeMode <= 1 || !skinTheme.hasFlag(0x10000)) {
				KeyLabel pressedBg = skinData
						.getSlot(popupLayout.width);
				if (pressedBg != null)
					pressedBg.drawState(canvas, paint, tmpBounds, false,
							(byte) (themeMode != 0 ? 1 : 0));
			} else if (keyBgSpecial != null) {
				paint.setColor(skinTheme.gapRangeBottom);
				keyBgSpecial.setPaint(paint);
				keyBgSpecial.draw(canvas, tmpBounds);
			}
		}
		paint.setAlpha(255);
		boolean alwaysSub, clipBottom;
		alwaysSub = clipBottom = false;
		if (themeMode > 1) {
			alwaysSub = skinTheme.hasFlag(1048576);
			clipBottom = skinTheme.hasFlag(2097152);
		}
		boolean darkMode;
		boolean lower;
		// darkMode is true unless config flag 42 is set; while it is true, keys with segments are
		// skipped.
		if (AppState.configFlags[42])
			darkMode = false;
		else
			darkMode = true;
		boolean letterMode = renderKeys & darkMode;
		lower = false;
		for (byte i = 1; i <= mainLayout.alignment; i++) {
			if (keys[i] == null || darkMode && keys[i].hasSegments)
				continue;
			if (letterMode)
				lower = keys[i].defaultValue >= 97
						&& keys[i].defaultValue <= 122 || keys[i].defaultValue == 39;
			// Themes with either flag draw each key through drawSubKey; otherwise the key draws
			// its own background.
			if (!alwaysSub && !clipBottom) {
				keys[i]
						.drawBackground(canvas, paint, false, 0, tmpBounds,
								lower);
				continue;
			}
			drawSubKey(canvas, paint, false, 0, tmpBounds, lower, keys[i],
					0, 0);
		}
		return buffers[bufIdx];
	}

	/**
	 * Paints the theme's pressed or special nine-patch, tinted with a theme color, over rect;
	 * nothing is drawn when the label has neither an image nor a color for that state.
	 */
	public static final void drawKeyBackground(Canvas canvas, Paint paint, Rect rect,
			KeyLabel bg, boolean pressed) {
		if (pressed) {
			if (bg.pressedImageIndex == 0 && bg.pressedColor == 0)
				return;
			if (skinTheme != null)
				paint.setColor(skinTheme.topInset);
			if (keyBgPressed != null) {
				keyBgPressed.setPaint(paint);
				keyBgPressed.draw(canvas, rect);
			}
		} else {
			if (bg.normalImageIndex == 0 && bg.normalColor == 0)
				return;
			if (skinTheme != null)
				paint.setColor(skinTheme.leftInset);
			if (keyBgSpecial != null) {
				keyBgSpecial.setPaint(paint);
				keyBgSpecial.draw(canvas, rect);
			}
		}
	}

	@Override
	protected final void onSection(int hash) {
		switch (hash) {
		case 4407630:
			topBar = new LayoutNode();
			break;
		case 4737358:
			bottomBar = new SkinConfig();
			break;
		case 4804176:
			sideBar = new LayoutDefaults();
			break;
		case 4932953:
			if (keys == null) {
				if (!AppState.defaultSkin)
					mainLayout.alignment = (short) partCount;
				keys = new ElementData[mainLayout.alignment + 1];
			}
			// Entries whose index is beyond the declared count are ignored here and in onValue.
			if (curIndex > mainLayout.alignment)
				break;
			keys[curIndex] = new ElementData();
			break;
		case 5259598:
			mainLayout = new RegionInfo();
			break;
		case 5523792:
			if (subKeys == null) {
				if (!AppState.defaultSkin)
					mainLayout.lineSpacing = (short) tailCount;
				subKeys = new ElementData[mainLayout.lineSpacing + 1];
			}
			if (curIndex > mainLayout.lineSpacing)
				break;
			subKeys[curIndex] = new ElementData();
			break;
		case 4999507:
			popupLayout = new KeyLayout();
			break;
		case 5066578:
			extraLayout = new TextInfo();
			break;
		default:
			return;
		}
	}

	/**
	 * Builds a scroll nine-patch tinted to the RGB part of color; the alpha byte is ignored, and
	 * an RGB of 0 uses the untinted pixels. ensureAssets must have filled scrollPixels and
	 * scrollChunk first.
	 */
	public static final NinePatch createScrollPatch(int color) {
		int rgb = 0xffffff & color;
		Bitmap bitmap;
		if (rgb == 0) {
			bitmap = Bitmap.createBitmap(scrollPixels, scrollSize, scrollSize,
					Bitmap.Config.ARGB_8888);
		} else {
			int[] pixels = new int[scrollSize * scrollSize];
			AppState.core.GlChangeColor(scrollPixels, pixels, rgb);
			bitmap = Bitmap.createBitmap(pixels, scrollSize, scrollSize,
					Bitmap.Config.ARGB_8888);
		}
		return new NinePatch(bitmap, scrollChunk, null);
	}

	/**
	 * Gives one offset per size step, scaled relative to the current size adjustment. In portrait
	 * with sizeAdjust 0, entry 0 uses step -3 (0.91), so a 200 pixel candidate height and 300
	 * pixel gap give 182 + 273 = 455. A count of 0 or less returns null.
	 */
	public static final int[] computeLayoutOffsets(int count) {
		int[] offsets = null;
		if (count > 0) {
			int localGap = AppState.lastSoftH;
			short gap = 0;
			// In mini map mode the gap is removed before scaling and added back unscaled.
			if (AppState.miniMapMode > 0) {
				gap = AppState.miniModeGap;
				localGap -= gap;
			}
			int bgHeight = AppState.candBackH;
			float baseScale = scaleFor(PrefConfig.sizeAdjust);
			offsets = new int[count];
			for (int i = 0; i < count; ++i) {
				float s = scaleFor(i - 3);
				float rel = s / baseScale;
				offsets[i] = (int) (rel * bgHeight + localGap * rel);
				offsets[i] += gap;
			}
		}
		return offsets;
	}

	/**
	 * Negative steps shrink by 3 percent each; positive steps grow by 5 percent in portrait and 2
	 * percent in landscape, so step 5 in portrait gives 1.25.
	 */
	private static final float scaleFor(int step) {
		float factor;
		if (step < 0)
			factor = 1f + step * 0.03f;
		else if (AppState.isPortrait)
			factor = 1f + step * 0.05f;
		else
			factor = 1f + step * 0.02f;
		return factor;
	}

	/**
	 * Creates the shared skinData table once, retrying in default skin mode if the first load
	 * fails. Types 17 and 18 fall back to types 6 and 7 when their own skin does not load, type 19
	 * uses the name of type 10, and types 20 and up load nothing. Any exception clears the loaded
	 * flag.
	 */
	public final void loadBoard(byte index, boolean visible) {
		try {
			if (skinData == null) {
				skinData = new TableParser();
				skinData.init();
				if (!skinData.loaded) {
					AppState.defaultSkin = true;
					skinData.init();
				}
			}
			// skinType keeps the requested type even when a fallback skin is loaded.
			skinType = index;
			if (index == 17 || index == 18) {
				if (!loadSkin(index,
						AppStrings.resolvePath(AppStrings.skinNames[index], false),
						visible)) {
					if (index == 17)
						index = 6;
					else if (index == 18)
						index = 7;
					loadSkin(index, AppStrings.resolvePath(AppStrings.skinNames[index],
							false), visible);
				}
			} else if (index < 20) {
				String name;
				if (index == 19) {
					name = AppStrings.resolvePath(AppStrings.skinNames[10], false);
				} else {
					name = AppStrings.resolvePath(AppStrings.skinNames[index], false);
				}
				loadSkin(index, name, visible);
			}
		} catch (Exception ex) {
			loaded = false;
		}
	}

	@Override
	protected final void onValue(int section, int attr, int value) {
		switch (section) {
		case 4932953:
			if (curIndex > mainLayout.alignment)
				break;
			keys[curIndex].parseAttr(attr, token, value);
			break;
		case 4737358:
			bottomBar.readField(attr, token, value);
			break;
		case 4804176:
			sideBar.applyAttr(attr, token, value);
			break;
		case 4407630:
			topBar.applyAttr(attr, token, value);
			break;
		case 5066578:
			extraLayout.parseField(attr, token, value);
			break;
		case 4999507:
			if (popupLayout == null)
				popupLayout = new KeyLayout();
			popupLayout.parseField(attr, token, value);
			break;
		case 5523792:
			if (curIndex > mainLayout.lineSpacing)
				break;
			subKeys[curIndex].parseAttr(attr, token, value);
			break;
		// Offset pairs are stored only while the skin type is 0 and only for indexes up to
		// mapCount, into both the scaled and base arrays.
		case 5195334:
			if (skinType != 0)
				break;
			if (curIndex > mapCount)
				break;
			int tuple[] = parseIntList(value, 2);
			int key = curIndex << 1;
			scaledOffsets[key + 0] = tuple[0];
			scaledOffsets[key + 1] = tuple[1];
			baseOffsets[key + 0] = tuple[0];
			baseOffsets[key + 1] = tuple[1];
			break;
		case 5259598:
			if (attr != 40) {
				mainLayout.parseField(attr, token, value);
				break;
			}
			if (skinType == 0) {
				mapCount = (short) parseDecimal(value);
				// Addition binds before the shift, so mapCount 4 gives 10 entries.
				scaledOffsets = new int[mapCount + 1 << 1];
				baseOffsets = new int[mapCount + 1 << 1];
			}
			break;
		default:
			return;
		}
	}

	/**
	 * Enabling creates and loads a skin only when none exists yet, refreshing the layout scale
	 * first for type 0; disabling cleans it and frees the slot.
	 */
	public static final void setSkinEnabled(byte type, boolean on) {
		if (on) {
			if (type == 0)
				updateLayoutScale(false);
			if (skins[type] == null) {
				skins[type] = new BoardSkin();
				skins[type].loadBoard(type, true);
			}
		} else if (skins[type] != null) {
			skins[type].clean();
			skins[type] = null;
		}
	}

	/**
	 * Reloads the skin for type from the named resource; in normal mode the same path is not
	 * loaded twice. The existing instance is cleaned and reused, and skinPath is stored only after
	 * loading.
	 */
	public static final void setSkin(byte type, String name) {
		String path = AppStrings.resolvePath(name, false);
		if (skins[type] == null)
			skins[type] = new BoardSkin();
		else {
			if (AppState.miniMapMode == 0) {
				if (path.equals(skins[type].skinPath))
					return;
			}
			skins[type].clean();
		}
		skins[type].loadSkin(type, path, true);
		skins[type].skinPath = path;
	}

	/**
	 * Initializes the parsed parts; keys learn whether the geometry is unscaled, and sub keys are
	 * bounded by lineSpacing.
	 */
	private final void init() {
		if (topBar != null)
			topBar.init();
		if (bottomBar != null)
			bottomBar.init();
		if (keys != null) {
			boolean original = scaleX == 1f && scaleY == 1f;
			for (short i = 1; i < keys.length; ++i) {
				if (keys[i] == null)
					continue;
				keys[i].init(original);
			}
		}
		if (subKeys != null)
			for (short i = 1; i <= mainLayout.lineSpacing; ++i) {
				if (subKeys[i] == null)
					continue;
				subKeys[i].init(false);
			}
		clipWidth = 0;
	}

	/**
	 * Scales the popup, top bar, bottom bar and key geometry by scaleX and scaleY and shifts x
	 * values by boardL. Must run after init and only once per load, since it multiplies the bounds
	 * in place.
	 */
	private final void applyScale() {
		if (popupLayout != null)
			popupLayout.scaleBy(scaleX, scaleY, AppState.boardL);
		if (topBar != null) {
			if (topBar.bounds != null) {
				topBar.bounds.left *= scaleX;
				topBar.bounds.right *= scaleX;
				topBar.bounds.left += AppState.boardL;
				topBar.bounds.right += AppState.boardL;
				topBar.bounds.top *= scaleY;
				topBar.bounds.bottom *= scaleY;
			}
			if (topBar.layout != null)
				topBar.layout.resize(scaleX, scaleY, keyScale);
		}
		if (bottomBar != null && bottomBar.layout != null)
			bottomBar.layout.scale(keyScale);
		int wdt, hgt, clipW = AppState.screenW, length = keys.length;
		for (int i = 1; i < length; i++) {
			if (keys[i] == null)
				continue;
			wdt = keys[i].bounds.width();
			hgt = keys[i].bounds.height();
			keys[i].bounds.left *= scaleX;
			keys[i].bounds.top *= scaleY;
			// The right and bottom edges come from the scaled left or top plus the scaled size;
			// for example, left 10 with width 40 at 1.5 gives 15 to 75 before boardL is added.
			keys[i].bounds.right = (int) (keys[i].bounds.left + wdt * scaleX);
			keys[i].bounds.bottom = (int) (keys[i].bounds.top + hgt * scaleY);
			keys[i].bounds.left += AppState.boardL;
			keys[i].bounds.right += AppState.boardL;
			keys[i].clipRect.left *= scaleX;
			keys[i].clipRect.top *= scaleY;
			keys[i].clipRect.right *= scaleX;
			keys[i].clipRect.bottom *= scaleY;
			keys[i].clipRect.left += AppState.boardL;
			keys[i].clipRect.right += AppState.boardL;
			keys[i].heightRaw = (short) (keys[i].heightRaw * keyScale);
			// clipW starts at the screen width and keeps the smallest left or right margin over
			// all keys.
			if (keys[i].bounds.left - AppState.boardL < clipW)
				clipW = keys[i].bounds.left - AppState.boardL;
			if (clipW > AppState.boardR - keys[i].bounds.right)
				clipW = AppState.boardR - keys[i].bounds.right;
			// Grid indexes are scaled only when both are nonnegative.
			if (keys[i].gridIndex != null && keys[i].gridIndex[0] >= 0
					&& keys[i].gridIndex[1] >= 0) {
				keys[i].gridIndex[0] *= scaleX;
				keys[i].gridIndex[1] *= scaleY;
			}
		}
		if (clipW < AppState.boardW)
			clipWidth = (short) clipW;
	}

	/**
	 * Frees all shared state: the main skin, the skinData table, the offset arrays, both buffers
	 * and the symbols, and clears the caches in EngineState and CandidateList.
	 */
	public static final void release() {
		if (currentSkin != null) {
			currentSkin.clean();
			currentSkin = null;
		}
		if (skinData != null) {
			skinData.clean();
			skinData = null;
		}
		baseOffsets = null;
		scaledOffsets = null;
		mapCount = 0;
		bufferKeys[0] = bufferKeys[1] = 0;
		if (buffers[0] != null) {
			buffers[0].recycle();
			buffers[0] = null;
		}
		if (buffers[1] != null) {
			buffers[1].recycle();
			buffers[1] = null;
		}
		symbolBitmaps = null;
		EngineState.cacheBitmap = null;
		CandidateList.resetCache();
	}

	/**
	 * Frees the two rendered board buffers, so the next renderBoard draws the keys again.
	 */
	public static final void releaseKeys() {
		bufferKeys[0] = bufferKeys[1] = 0;
		for (int i = 0; i < 2; i++) {
			if (buffers[i] != null) {
				buffers[i].recycle();
				buffers[i] = null;
			}
		}
	}

	/**
	 * Drops the theme, the background bitmap and every cached height, and resets dependent views;
	 * lastState -1 matches no real state.
	 */
	public static final void resetThemeCache() {
		offsetH = 0;
		lastState = -1;
		if (bufferKeys != null)
			bufferKeys[0] = bufferKeys[1] = 0;
		lastBoardH = boardH = candOffsetY = 0;
		if (boardBitmap != null) {
			boardBitmap.recycle();
			boardBitmap = null;
		}
		if (AppState.imeService.candView != null) {
			AppState.imeService.candView.candPainter.clearCache();
		}
		if (skinTheme != null) {
			skinTheme.clean();
			skinTheme = null;
		}
		keyIcons = null;
		themeMode = 0;
		CandidateListView.scrollThumb = null;
		CandidateList.scrollBarPatch = null;
		if (AppState.imeService.keyboardView != null
				&& AppState.imeService.keyboardView.eventHandler != null)
			AppState.imeService.keyboardView.eventHandler.reset();
	}

	public static final void toggleBuffer() {
		if (bufferIndex == 0)
			bufferIndex = 1;
		else
			bufferIndex = 0;
	}

	/**
	 * Returns 0 until the key icons are loaded.
	 */
	public static final int getKeyIconHeight() {
		return keyIcons != null && keyIcons[3] != null ? keyIcons[3]
				.getHeight() : 0;
	}

	/**
	 * In mini map mode the smaller of selfScale and the mini map scale is passed to checkScale;
	 * getResDir picks its directory from the same value.
	 */
	public static float getScale() {
		float f;
		if (AppState.miniMapMode > 0) {
			float scale = Math.min(AppState.selfScale, AppState.appScale
					* MiniMapLayout.getScaleRatio() / 100);
			f = SysFileManager.checkScale(scale);
		} else {
			f = SysFileManager.getScale();
		}
		return f;
	}

	public static String getResDir() {
		if (AppState.miniMapMode > 0) {
			return SysFileManager.getResPath(Math.min(AppState.selfScale,
					AppState.appScale * MiniMapLayout.getScaleRatio() / 100));
		} else {
			return SysFileManager.getScaledResPath();
		}
	}

	/**
	 * Loads the scroll pixels and the symbol bitmaps once each. The scroll drawable's width is
	 * used for both sides, so it must be square and narrow enough for a byte; the nine-patch
	 * stretches the middle pixel, for example 4 to 5 for a width of 9.
	 */
	public static final void ensureAssets() {
		if (scrollPixels == null) {
			Bitmap tmp = BitmapFactory.decodeResource(sContext.getResources(),
					R.drawable.scroll);
			scrollSize = (byte) tmp.getWidth();
			scrollPixels = new int[scrollSize * scrollSize];
			tmp.getPixels(scrollPixels, 0, scrollSize, 0, 0, scrollSize,
					scrollSize);
			int tmpV = scrollSize >> 1;
			NinePatchLoader.buildPatch(tmpV, tmpV + 1, tmpV, tmpV + 1,
					scrollSize, scrollSize);
			scrollChunk = NinePatchLoader.patchBytes;
		}
		if (symbolBitmaps == null) {
			loadSymbols();
		}
	}

	/**
	 * Loads 34 assets named 11 through 44, rescaling and reducing each to alpha as bitmapFlags
	 * says. An exception stops the loop and leaves the remaining entries null.
	 */
	private static void loadSymbols() {
		symbolBitmaps = new Bitmap[34];
		String prefix = getResDir();
		InputStream is = null;
		Bitmap bitmap;
		float scale = getScale();
		try {
			for (int i = 0; i < 34; ++i) {
				is = sContext.getAssets().open(
						prefix + (11 + i) + AppStrings.fileExts[4]);
				if (is != null) {
					bitmap = BitmapFactory.decodeStream(is);
					if ((bitmapFlags[i] & 2) != 0 && scale != 1f)
						bitmap = Bitmap.createScaledBitmap(bitmap,
								(int) (bitmap.getWidth() * scale),
								(int) (bitmap.getHeight() * scale), true);
					if ((bitmapFlags[i] & 1) != 0) {
						symbolBitmaps[i] = bitmap.extractAlpha();
					} else {
						symbolBitmaps[i] = bitmap;
					}
					is.close();
				}
			}
		} catch (Exception ex) {/* ignore */
		}

	}

	/**
	 * Returns 5 for scales below 1, 7 from 1.5 up, and 6 in between.
	 */
	public static final byte getSkinSizeLevel() {
		if (AppState.selfScale < 1.0f)
			return 5;
		else if (AppState.selfScale >= 1.5f)
			return 7;
		return 6;
	}

	/**
	 * Renders the candidate view and a fresh type 11 board into one bitmap with pressed-key
	 * display off. The show-press preference, render mode and config flag 42 are reset afterwards
	 * even when drawing fails, and then null may be returned.
	 */
	public static final Bitmap captureBoard() {
		Bitmap bitmap = null;
		boolean oldShowIcons = PrefConfig.showPress;
		try {
			setSkinEnabled((byte) 11, false);
			PrefConfig.showPress = false;
			AppState.renderMode = 1;
			setSkinEnabled((byte) 11, true);
			AppState.imeService.keyboardView.switchPage((byte) 11, false);
			AppState.imeService.switchCandHandler();
			int yOffset = AppState.boardH + AppState.candViewH;
			bitmap = Bitmap.createBitmap(AppState.boardW, yOffset,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			int curY = 0;
			if (AppState.candViewH > 0) {
				AppState.imeService.candView.draw(canvas);
				curY += AppState.candViewH;
			}
			byte id;
			// renderBoard flips bufferIndex after drawing, so the last rendered slot is the other
			// one: index 0 gives 1, and index 1 gives 0.
			id = (byte) (bufferIndex - 1);
			if (id < 0)
				id = 1;
			canvas.clipRect(0, curY, AppState.boardW, yOffset, Region.Op.REPLACE);
			if (AppState.imeService.keyboardView.hasSharedBackground()) {
				Paint paint = new Paint();
				skins[11].drawTo(canvas, paint, 0, curY);
				AppState.imeService.candView.candPainter.drawOverlay(canvas, paint,
						curY);
			}
			// The buffer is recycled after it is copied, so the next renderBoard allocates it
			// again.
			canvas.drawBitmap(buffers[id], 0, curY, null);
			buffers[id].recycle();
			buffers[id] = null;
		} catch (Exception ex) {/* ignore */
		}
		PrefConfig.showPress = oldShowIcons;
		AppState.renderMode = 0;
		AppState.configFlags[42] = false;
		return bitmap;
	}

	/**
	 * Reloads the theme settings for the main skin and redraws the background at its layout height
	 * as type 1.
	 */
	public static final void refreshBoard() {
		if (currentSkin != null) {
			currentSkin.loadSettings();
			if (currentSkin.mainLayout != null)
				currentSkin.setBoardHeight((byte) 1,
						currentSkin.mainLayout.bounds.height());
		}
	}

	/**
	 * Reads the theme mode from preference 33 and loads the theme and its drawing assets. The
	 * theme itself is reloaded only while no background bitmap exists; the nine-patches, labels
	 * and icons are loaded once and kept.
	 */
	public final void loadSettings() {
		themeMode = AppState.prefs.getData(33);
		if (themeMode < 0 || themeMode > 3) {
			themeMode = 0;
		}
		if (boardBitmap == null || boardBitmap.isRecycled()) {
			if (themeMode > 0) {
				if (skinTheme == null) {
					skinTheme = new KeyboardSkin();
				}
				skinTheme.load(themeMode);
			}
		}
		if (themeMode > 1) {
			// Modes above 1 become 3 when the theme has flag 2 set, and 2 otherwise.
			themeMode = skinTheme.hasFlag(0x0002) ? (byte) 3 : 2;
			candSkin = null;
			if (themeMode == 3 && skinTheme.stretchBitmap != null && skinTheme.stretchRect != null) {
				Rect r = skinTheme.stretchRect;
				NinePatchLoader.buildPatch(r.left, r.right, r.top, r.bottom,
						skinTheme.stretchBitmap.getWidth(), skinTheme.stretchBitmap.getHeight());
				candSkin = new SkinImage();
				candSkin.bitmap = skinTheme.stretchBitmap;
				candSkin.ninePatch = new NinePatch(candSkin.bitmap, NinePatchLoader.patchBytes, null);
			}
			if (keyBgNormal == null && skinTheme.hasFlag(0x10020)) {
				Bitmap key = BitmapFactory.decodeResource(sContext
						.getResources(), R.drawable.mod_key1);
				byte[] chunk = key.getNinePatchChunk();
				keyBgNormal = new NinePatch(key.extractAlpha(), chunk, null);
				key = BitmapFactory.decodeResource(sContext.getResources(),
						R.drawable.mod_key2);
				byte[] chunk2 = key.getNinePatchChunk();
				// From byte 48 to the end, each four-byte group of the pressed chunk is rewritten
				// as 1, 0, 0, 0.
				for (int val, i = 12 << 2; i < chunk2.length;) {
					val = 1;
					chunk2[i++] = (byte) val;
					val = 0;
					chunk2[i++] = (byte) val;
					chunk2[i++] = (byte) val;
					chunk2[i++] = (byte) val;
				}
				keyBgPressed = new NinePatch(key.extractAlpha(), chunk2, null);
				key = BitmapFactory.decodeResource(sContext.getResources(),
						R.drawable.mod_key3);
				chunk2 = key.getNinePatchChunk();
				keyBgSpecial = new NinePatch(key.extractAlpha(), chunk2, null);
			}
			if (keyLabels == null) {
				keyLabels = SysFileManager.read(sContext, "fkey");
			}
			if (keyIcons == null) {
				InputStream is = null;
				Bitmap bitmap;
				String prefix = getResDir();
				keyIcons = new Bitmap[16];
				float scale = getScale();
				try {
					// Icons 0 to 13 come from assets named a to n, always rescaled by getScale and
					// kept as alpha masks.
					for (int i = 0; i < 14; ++i) {
						is = sContext.getAssets().open(
								prefix + (char) (97 + i) + AppStrings.fileExts[4]);
						if (is != null) {
							bitmap = BitmapFactory.decodeStream(is);
							if (scale != 1f)
								bitmap = Bitmap.createScaledBitmap(bitmap,
										(int) (bitmap.getWidth() * scale),
										(int) (bitmap.getHeight() * scale),
										true);
							keyIcons[i] = bitmap.extractAlpha();
							bitmap = null;
						}
					}
				} catch (Exception ex) {/* ignore */
				}
				// The last two icons reuse symbols 2 and 3, so ensureAssets must have loaded the
				// symbols first.
				keyIcons[14] = symbolBitmaps[2];
				keyIcons[15] = symbolBitmaps[3];
			}
			grayFilter = new ColorMatrixColorFilter(AppState.colorMatrix);
		}
	}

	/**
	 * Draws a key's labels inside rect, shrinking rect by 2 pixels on each side and leaving it
	 * changed for the caller. Returns true without drawing a main label when there is neither key
	 * nor part, or the default code is classified -5; otherwise returns false.
	 */
	public static final boolean drawKeyText(Canvas canvas, Paint paint,
			Rect rect, ElementData key, LayoutPart part) {
		if (key == null && part == null)
			return true;

		boolean hasKey = key != null;
		int defaultCode, lowerCode, upperCode, pressedCode, focusedCode;

		if (!hasKey) {
			defaultCode = part.flags;
			lowerCode = 0;
			upperCode = 0;
			pressedCode = 0;
			focusedCode = 0;
		} else {
			defaultCode = key.defaultValue;
			// Each secondary code is zeroed when it repeats an earlier one, so a value is drawn
			// only once.
			lowerCode = key.normalValue == key.defaultValue ? 0
					: key.normalValue;
			upperCode = key.disabledValue == key.defaultValue
					|| key.disabledValue == key.normalValue ? 0 : key.disabledValue;
			pressedCode = key.pressedValue == key.defaultValue
					|| key.pressedValue == key.normalValue
					|| key.pressedValue == key.disabledValue ? 0 : key.pressedValue;
			focusedCode = key.focusedValue == key.defaultValue
					|| key.focusedValue == key.normalValue
					|| key.focusedValue == key.disabledValue ? 0 : key.focusedValue;
		}
		rect.left += 2;
		rect.right -= 2;
		rect.top += 2;
		rect.bottom -= 2;
		int keyHeight = hasKey ? key.getHeight() : rect.height();
		// For a 64 pixel key: large 28, small 14 (never below 8), normal 21.
		largeTextSize = keyHeight * 7 / 16;
		smallTextSize = largeTextSize >> 1;
		if (smallTextSize < 8) {
			smallTextSize = 8;
		}
		keyTextSize = keyHeight / 3;
		int code = 0;
		int letterCount = 0;
		int height = keyTextSize;
		int textSize = keyTextSize;
		paint.setTextSize(textSize);
		boolean usedAux = false, usedMain = false;
		// single lowercase letters above and below the main label
		if (lowerCode >= 97 && lowerCode <= 122) {
			letterCount = 1;
			canvas.drawText(String.valueOf((char) (AppState.configFlags[1]
					|| AppState.configFlags[2] ? lowerCode - 32 : lowerCode)),
					rect.centerX(), rect.centerY() - (textSize >> 1), paint);
			usedAux = true;
			lowerCode = 0;
		}
		// A lowercase upper code is drawn below the center, capitalized under the same flags as
		// the code above.
		if (upperCode >= 97 && upperCode <= 122) {
			letterCount++;
			canvas.drawText(String.valueOf((char) (AppState.configFlags[1]
					|| AppState.configFlags[2] ? upperCode - 32 : upperCode)),
					rect.centerX(), rect.centerY() + textSize + (textSize >> 1)
							- (AppState.fontOS << 1), paint);
			usedMain = true;
			upperCode = 0;
		}
		if (letterCount == 0) {
			textSize += 2;
			paint.setTextSize(textSize);
		}
		String text = "";
		// The main text joins the pressed, default and focused letters in that order, and is
		// capitalized under the same flags.
		if (pressedCode >= 97 && pressedCode <= 122) {
			letterCount++;
			text = "" + (char) pressedCode;
		}
		if (defaultCode >= 97 && defaultCode <= 122) {
			text += (char) defaultCode;
		}
		if (focusedCode >= 97 && focusedCode <= 122) {
			letterCount++;
			text += (char) focusedCode;
		}
		if (text.length() > 0 && (AppState.configFlags[1] || AppState.configFlags[2])) {
			text = text.toUpperCase();
		}
		if (letterCount == 0) {
			height = largeTextSize;
			textSize = largeTextSize;
		}
		Bitmap backIcon = null, centerIcon = null;
		int textWidth = 0, iconIndex = 0, type = -1;
		if (defaultCode != 0) {
			code = classifyKey(defaultCode);
			switch (code) {
			case -5:
				return true;

			case -4:
			case -3:
			case -2:
				switch (defaultCode) {
				case '\'':
					// The long label is used only when the key is wider than three normal text
					// heights, for example over 63 pixels at size 21.
					if ((keyTextSize * 3) < rect.width()) {
						text = keyLabels[73];
						textSize = keyTextSize - 1;
						height = keyTextSize;
					} else
						text = String.valueOf((char) defaultCode);
					break;
				case '*':
					if ((keyTextSize * 3) < rect.width()) {
						text = keyLabels[82];
						height = keyTextSize;
						textSize = keyTextSize - 1;
					} else
						text = String.valueOf((char) defaultCode);
					break;
				default:
					// Class -4 takes its text from the key's state 2 or the part's name, using the
					// small size beyond 3 characters; printable ASCII pressed and focused codes
					// are added around the text.
					if (code == -4) {
						if (hasKey)
							text = key.textForState(2);
						else if (part.getName() != null)
							text = part.getName();
						if (text.length() > 3)
							height = smallTextSize;
						else
							height = keyTextSize;
					} else {
						text = String.valueOf((char) defaultCode);
						height = code == -2 ? largeTextSize : keyTextSize;
					}
					if (pressedCode > 32 && pressedCode <= 127) {
						text = (char) pressedCode + text;
					}
					if (focusedCode > 32 && focusedCode <= 127) {
						text += (char) focusedCode;
					}
					textSize = height;
					break;
				}
				break;
			default:
				if (code > 0) {
					iconIndex = keyCodeToIcon(code);
					// Icon indexes 48 to 51 stand for arrows, drawn later with direction index -
					// 48.
					if ((iconIndex >= 48) && (iconIndex <= 51)) {
						height = largeTextSize;
						textSize = largeTextSize;
						textWidth = largeTextSize >> 1;
						text = null;
						type = iconIndex - 48;
					} else if (iconIndex >= 0) {
						text = keyLabels[iconIndex];
						if (iconIndex > 76 && iconIndex <= 82) {
							height = keyTextSize;
							if (iconIndex == 82)
								textSize = keyTextSize - 1;
							else
								textSize = keyTextSize + 1;
						} else {
							// A multi-character label drops to the small size when it does not fit
							// across the key with the font offset added.
							if (text.length() > 1) {
								paint.setTextSize(keyTextSize);
								textWidth = (int) paint.measureText(text);
								if (AppState.fontOS + textWidth > rect.width())
									height = smallTextSize;
								else
									height = keyTextSize;
							} else {
								height = keyTextSize;
								textWidth = 0;
							}
							textSize = height;
						}
					} else {
						// A negative index n selects keyIcons[-1 - n]; for example, -5 gives icon
						// 4, and -14 adds icon 13 on top of icon 11.
						int overlayIndex = 0;
						switch (iconIndex) {
						case -14:
							overlayIndex = 13;
							iconIndex = -12;
							break;
						default:
							break;
						}
						if (overlayIndex > 0) {
							keyIcons[overlayIndex].getHeight();
							centerIcon = keyIcons[overlayIndex];
						}
						int index = -1 - iconIndex;
						height = keyIcons[index].getHeight();
						backIcon = keyIcons[index];
						textWidth = 0;
						iconIndex = 0;
					}
				}
				break;
			}
		}
		int subCode = classifyKey(lowerCode);
		// Only digits, class -3 codes and positive classes are drawn as the upper secondary;
		// letters were already drawn above and class -4 is skipped.
		if (subCode <= -2 && subCode > -4 || subCode > 0) {
			String subLine;
			if (subCode > 0) {
				iconIndex = keyCodeToIcon(subCode);
				if (iconIndex >= 48 && iconIndex <= 51) {
					int y = rect.centerY() - (height >> 1)
							- (smallTextSize >> 1);
					drawArrow(canvas, paint, rect.centerX(), y,
							smallTextSize, iconIndex - 48);
					usedAux = true;
					subLine = null;
				} else if (iconIndex >= 0 && iconIndex < keyLabels.length)
					subLine = keyLabels[iconIndex];
				else
					subLine = null;
			} else
				subLine = String.valueOf((char) lowerCode);
			if (subLine != null && subLine.length() > 0) {
				// The baseline falls midway between the top of the main text and the rect top plus
				// one small text height.
				int y = (rect.centerY() - (height >> 1) + rect.top
						+ smallTextSize) >> 1;
				if (subLine.length() > 1) {
					textWidth = (int) paint.measureText(subLine);
					// Labels that do not fit with twice the font offset are drawn slightly smaller
					// than the small size.
					if ((AppState.fontOS << 1) + textWidth >= rect.width()) {
						paint.setTextSize(smallTextSize - AppState.fontOS - 1);
					} else {
						paint.setTextSize(smallTextSize);
					}
				} else
					paint.setTextSize(smallTextSize);
				canvas.drawText(subLine, rect.centerX(), y, paint);
				usedAux = true;
			}
		}
		subCode = classifyKey(upperCode);
		if (subCode <= -2 && subCode > -4 || subCode > 0) {
			String subLine;
			if (subCode > 0) {
				iconIndex = keyCodeToIcon(subCode);
				if ((iconIndex >= 48) && (iconIndex <= 51)) {
					int y = rect.centerY() + (height >> 1)
							+ (smallTextSize >> 1);
					drawArrow(canvas, paint, rect.centerX(), y,
							smallTextSize, iconIndex - 48);
					usedMain = true;
					subLine = null;
				} else if (iconIndex >= 0 && iconIndex < keyLabels.length)
					subLine = keyLabels[iconIndex];
				else
					subLine = null;
			} else
				subLine = String.valueOf((char) upperCode);
			if (subLine != null && subLine.length() > 0) {
				int lineTop = rect.centerY() + (height >> 1);
				// The lower secondary is centered in the space between the main text and the rect
				// bottom.
				int y = lineTop + ((rect.bottom - lineTop - smallTextSize) >> 1)
						+ smallTextSize - AppState.fontOS;
				if (subLine.length() > 1) {
					textWidth = (int) paint.measureText(subLine);
					if ((AppState.fontOS << 1) + textWidth >= rect.width()) {
						paint.setTextSize(smallTextSize - AppState.fontOS - 1);
					} else {
						paint.setTextSize(smallTextSize);
					}
				} else
					paint.setTextSize(smallTextSize);
				canvas.drawText(subLine, rect.centerX(), y, paint);
				usedMain = true;
			}
		}
		int centerY = rect.centerY();
		// Default skins move the main label away from a one-sided secondary: to 30 percent down
		// when only the upper glyph was drawn, and to 70 percent when only the lower one was.
		if (AppState.defaultSkin) {
			if (!usedMain && usedAux) {
				int top = rect.centerY() - (height >> 1);
				centerY = top + (int) ((rect.bottom - top) * 0.3);
			} else if (usedMain && !usedAux) {
				int bottom = rect.centerY() + (height >> 1);
				centerY = (int) ((bottom - rect.top) * 0.7) + rect.top;
			}
		}
		if (text != null && text.length() > 0) {
			int y = (textSize >> 1) + centerY;
			paint.setTextSize(textSize);
			// textWidth now holds half the label width, which places the side arrows below.
			textWidth = (int) paint.measureText(text) >> 1;
			if (iconIndex == 24 && AppState.configFlags[3]) {
				paint.setUnderlineText(true);
			}
			y -= AppState.fontOS;
			canvas.drawText(text, rect.centerX(), y, paint);
			if (iconIndex == 24 && AppState.configFlags[3]) {
				paint.setUnderlineText(false);
			}
		}
		if (centerIcon != null) {
			canvas.drawBitmap(centerIcon, rect.centerX()
					- (centerIcon.getWidth() >> 1), centerY
					- (height >> 1), paint);
		}
		if (backIcon != null) {
			canvas.drawBitmap(backIcon,
					rect.centerX() - (backIcon.getWidth() >> 1), centerY
							- (height >> 1), paint);
		}
		if (type != -1) {
			drawArrow(canvas, paint, rect.centerX(), rect.centerY(), height,
					type);
		}

		paint.setAlpha(0x88);

		// Non-ASCII pressed and focused codes are drawn small at the left and right edges, then
		// cleared so no arrow is drawn for them.
		if (code == -2 || code == -3 || code == -4) {
			paint.setTextSize(smallTextSize);
			int y = (smallTextSize >> 1) + centerY - AppState.fontOS;
			if (pressedCode > 127 && pressedCode <= 0xffff) {
				canvas.drawText(String.valueOf((char) pressedCode), rect.left
						+ (smallTextSize >> 1), y, paint);
				pressedCode = 0;
			}
			if (focusedCode > 127 && focusedCode <= 0xffff) {
				canvas.drawText(String.valueOf((char) focusedCode), rect.right
						- (smallTextSize >> 1), y, paint);
				focusedCode = 0;
			}
		}

		int state = classifyKey(pressedCode);
		if (state > 0) {
			int icon = keyCodeToIcon(state);
			if (icon >= 48 && icon <= 51) {
				// Side arrows sit halfway between the label edge and the rect edge.
				drawArrow(canvas, paint, (rect.centerX() - textWidth
						+ rect.left) >> 1, centerY, smallTextSize, icon - 48);
			}
		}

		state = classifyKey(focusedCode);
		if (state > 0) {
			int icon = keyCodeToIcon(state);
			if (icon >= 48 && icon <= 51) {
				drawArrow(canvas, paint, (rect.centerX() + textWidth
						+ rect.right) >> 1, centerY, smallTextSize, icon - 48);
			}
		}
		return false;
	}

	/**
	 * Paints the theme's pressed or normal key nine-patch when the theme orientation is 1, or 0
	 * with a skin label given, and returns whether it did; skinTheme must not be null.
	 */
	public static final boolean drawPressedBg(Canvas canvas, Paint paint,
			Rect rect, boolean lower, KeyLabel skin) {
		if (skinTheme.orientation == 1
				|| (skinTheme.orientation == 0 && skin != null)) {
			if (lower) {
				if (keyBgPressed != null) {
					paint.setColor(skinTheme.topInset);
					keyBgPressed.setPaint(paint);
					keyBgPressed.draw(canvas, rect);
				}
			} else {
				if (keyBgNormal != null) {
					paint.setColor(skinTheme.leftInset);
					keyBgNormal.setPaint(paint);
					keyBgNormal.draw(canvas, rect);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Draws one key at its bounds shifted right by x into rect. Returns false when all five codes
	 * are 0, and true without drawing for the special code; when isUpperCase is true only the
	 * background is drawn.
	 */
	public static final boolean drawSubKey(Canvas canvas, Paint paint,
			boolean pressed, int x, Rect rect, boolean isUpperCase,
			ElementData key, int type, int color) {
		if ((key.defaultValue | key.normalValue | key.disabledValue
				| key.pressedValue | key.focusedValue) == 0)
			return false;
		if (key.defaultValue == 0xf0037)
			return true;
		rect.set(key.bounds);
		rect.left += x;
		rect.right += x;
		KeyLabel panel = skinData.getSlot(key.backgroundId);
		if (panel != null)
			drawKeyBackground(canvas, paint, rect, panel, pressed);
		if (!isUpperCase) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAntiAlias(true);
			// Type 3 uses the given color; other types use the theme's pressed or normal text
			// color, dimmed for type 4.
			if (type == 3)
				paint.setColor(color);
			else {
				if (pressed)
					paint.setColor(skinTheme.bottomInset);
				else
					paint.setColor(skinTheme.rightInset);
				if (type == 4)
					paint.setAlpha(0x88);
				else {
					paint.setAlpha(0xff);
				}
			}
			// The sprite is drawn only when drawKeyText drew no main label and the key names a
			// sprite slot; layoutSprite rewrites rect, so x is added again.
			if (drawKeyText(canvas, paint, rect, key, null)
					&& (key.spriteIds != null && key.spriteIds[0] != 0)) {
				KeyLabel spriteBg = skinData
						.getSlot(key.spriteIds[0]);
				if (spriteBg != null) {
					key.layoutSprite(rect, pressed, spriteBg,
							key.spriteOffsets[0]);
					if (rect.width() > 0) {
						rect.left += x;
						rect.right += x;
						paint.setAlpha(0xff);
						spriteBg.drawImage(canvas, paint, rect, pressed, true);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Maps a positive key class to a keyLabels index, an arrow index from 48 to 51, or a negative
	 * icon index, depending on case, language and config state. Plain codes below 256 map to code
	 * - 1; larger ones map to 76 plus the low four bits, so 0x105 gives 81.
	 */
	private static final int keyCodeToIcon(int keyCode) {
		int index = 0;
		switch (keyCode) {
		default:
			if (keyCode < 256)
				index = keyCode - 1;
			else
				index = 76 + (keyCode & 0xf);
			break;

		case 10:
		case 11:
			if (AppState.configFlags[2] || AppState.configFlags[14])
				index = -7;
			else if (AppState.configFlags[1])
				index = -6;
			else
				index = -5;
			break;

		case 3:
			if (langMode == 2) {
				if (caseMode == 36 || caseMode == 37)
					index = 89;
				else
					index = 2;
			} else if (caseMode == 36 || caseMode == 37)
				index = 90;
			else
				index = 76;
			break;

		case 23:
			index = -12;
			break;

		case 22:
			index = -11;
			break;

		case 7:
			index = -10;
			break;

		case 8:
			index = -9;
			break;

		case 27:
			if (AppState.configFlags[6])
				index = -8;
			else
				index = -13;
			break;

		case 9:
			index = -14;
			break;

		case 24:
			switch (caseMode) {
			case 35:
				index = 87;
				break;

			case 34:
				index = 86;
				break;

			case 36:
			case 37:
				index = 88;
				break;

			default:
				index = 23;
				break;
			}
			break;

		case 26:
			if (AppState.configFlags[5])
				index = 75;
			else
				index = keyCode - 1;
			break;

		case 31:
			index = -4;
			break;

		case 36:
			index = -3;
			break;

		case 38:
			index = -2;
			break;

		case 72:
			index = -15;
			break;

		case 73:
			index = -16;
			break;

		case 39:
			if (AppState.configFlags[11])
				index = 84;
			else if (AppState.configFlags[27])
				index = 83;
			else if (AppState.configFlags[21])
				index = 67;
			else if (AppState.configFlags[23])
				index = 74;
			else
				index = -1;
			break;
		}
		return index;
	}

	/**
	 * Sorts a code value: 0 and A to Z give 0, a to z give -1, digits give -2, other codes below
	 * 0x10000 give -3, and by high byte 0x01 gives -4 and 0x02 gives -5. High byte 0x0F gives the
	 * low 16 bits, 0x0B gives 0x100 plus the low four bits, and any other value gives 0.
	 */
	private static final int classifyKey(int s) {
		short action = 0;
		if (s == 0)
			action = 0;
		else if (s >= 97 && s <= 122)
			action = -1;
		else if (s >= 65 && s <= 90)
			action = 0;
		else if (s >= 48 && s <= 57)
			action = -2;
		else if ((s & 0xFF0000) == 0)
			action = -3;
		else if ((s & 0xFF0000) == 0x10000)
			action = -4;
		else if ((s & 0xFF0000) == 0xF0000)
			action = (short) (s & 0xFFFF);
		else if ((s & 0xFF0000) == 0xB0000)
			action = (short) ((s & 0x0F) | 0x100);
		else if ((s & 0xFF0000) == 0x20000)
			action = -5;
		return action;
	}
}
