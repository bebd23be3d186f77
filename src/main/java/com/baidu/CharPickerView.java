/*
 * Shows a popup strip above the keyboard in one of two modes: a row of candidate characters the
 * user slides a finger across, or a single hint string. init() reads skin layout parts to fix cell
 * size, paddings, font colours and the popup's height and vertical offset. setChars() or
 * setHintStr() then builds the content and creates the PopupWindow, showAt() places it, and draw()
 * renders whichever mode useCharList selects. While the finger moves, setSelectionByX() maps its x
 * onto a cell through selectionBounds, getChosenStr() returns that cell's label, and dismiss()
 * hides the popup.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.input.pub.AppState;
import com.baidu.util.GraphicsLibrary;

/**
 * The view is itself the popup's content; Runnable is implemented so that running it dismisses the
 * popup.
 */
public final class CharPickerView extends View implements Runnable {
	private int[] padding;// 背景，字符串的padding
	private int[] paddingRect;// 辅助文字背景的padding
	private SkinConfig skin;
	private Paint paint;
	private PopupWindow popup;
	public int anchorX;

	private int selectedColor;// 选中字体颜色
	private int backgroundColor;
	/**
	 * Set by init() to the vertical span from the higher top to the lower bottom of the padLeft
	 * and padRight parts; setChars() copies it into popupHeight.
	 */
	private int windowBaseY;// 候选字符弹窗的高度
	/**
	 * Set by init() to the lower of the two part bottoms; setChars() copies it into offsetY, which
	 * showAt() adds to y.
	 */
	private int windowBaseX;// 候选字符弹窗的纵向偏移
	private int offsetY;// 弹窗的纵向偏移
	public int popupWidth;
	public int popupHeight;
	private boolean nightMode;

	private static final int ALIGN_LEFT = -1;// 左对齐
	private static final int ALIGN_CENTER = 0;// 居中
	private static final int ALIGN_RIGHT = 1;// 右对齐
	private String[] labels;
	private Rect selectionBounds;

	private int fontSize;// 字体大小
	private int normalColor;// 正常字体颜色
	private boolean hasSkinLayout;
	private Rect charRect;
	private int cellHeight;// 项的高度
	private int cellWidth;// 项的宽度
	private int itemCount;// 项数，字符个数
	private Rect[] cellRects; // 所有项在背景中的Rect
	private int candidateTop;
	/**
	 * -1 means nothing is selected, and getChosenStr() then returns null.
	 */
	private int selectedIndex;// 当前选择项
	private boolean useCharList;// 是否使用指定的字符串
	private String hintText;// 辅助文字

	private int baseX;// X轴基准坐标
	/**
	 * Set by computeLayout() to the lower bottom of the primary and secondary parts; setHintStr()
	 * copies it into offsetY.
	 */
	private int baseY; // 辅助文字弹窗的纵向偏移
	/**
	 * Set by computeLayout() to the span from the higher top to the lower bottom; setHintStr()
	 * uses it as popupHeight.
	 */
	private int minY;// 辅助文字弹窗的高度
	private int maxWidth;// 背景的默认宽度
	private Rect contentRect; // 背景，加减号的决定的背景
	private int leftOffset; // 加减号左边border与内容区域左边的距离
	private int topOffset;// 选择区的顶部和主窗口的顶部的距离。
	private int hintTextSize;
	private int hintTextColor;

	private LayoutPart primaryLayout = null;
	private LayoutPart secondaryLayout = null;

	/**
	 * Places the selectable range so that x falls on the centre of the currently selected cell.
	 * Example: x=500, selectedIndex=2, cellWidth=48, itemCount=5 gives left=500-96-24=380 and
	 * right=380+240=620.
	 */
	private void updateSelectionBounds(int x) {// 跟着移动
		if (selectionBounds == null)
			selectionBounds = new Rect();

		selectionBounds.left = x - selectedIndex * cellWidth
				- (cellWidth >> 1);
		selectionBounds.right = selectionBounds.left + itemCount * cellWidth;

		// The range is clamped to the wider of the laid-out cells and the central three quarters
		// of the screen; after clamping its width may differ from itemCount*cellWidth, which
		// setSelectionByX() allows for by scaling.
		int minLeft = (cellRects[0].left < (AppState.screenW >> 3)) ? cellRects[0].left
				: (AppState.screenW >> 3);
		if (selectionBounds.left < minLeft)
			selectionBounds.left = minLeft;
		int maxRight = (cellRects[itemCount - 1].right > (AppState.screenW - (AppState.screenW >> 3))) ? cellRects[itemCount - 1].right
				: (AppState.screenW - (AppState.screenW >> 3));
		if (selectionBounds.right > maxRight)
			selectionBounds.right = maxRight;

		// Only left and right are read by setSelectionByX(), so the vertical extent is a fixed
		// value.
		selectionBounds.top = 0;
		selectionBounds.bottom = 20;
	}

	public CharPickerView(Context context) {
		super(context);
		paint = new Paint();
		paint.setTextAlign(Align.CENTER);
		paint.setStyle(Style.FILL);
		paint.setAntiAlias(true);
	}

	/**
	 * Fills and then outlines a rounded box with corner radius half of dialogPadding; the shared
	 * paint is left in FILL style for later text drawing.
	 */
	private final void drawRoundBox(Canvas g, Paint paint, Rect box) {
		int arc = AppState.dialogPadding >> 1;
		RectF r = new RectF(box);
		paint.setColor(backgroundColor);
		paint.setStyle(Style.FILL);
		g.drawRoundRect(r, arc, arc, paint);
		paint.setColor(BoardSkin.skinTheme.gapRangeBottom);
		paint.setStyle(Style.STROKE);
		g.drawRoundRect(r, arc, arc, paint);
		paint.setStyle(Style.FILL);
	}

	/**
	 * 绘制辅助文字
	 * 
	 * @param g	画布
	 */
	private final void drawHint(Canvas g) {
		if (hintText == null)
			return;

		if (hintTextSize == 0)
			return;

		Rect box = new Rect();
		if (primaryLayout != null) {
			KeyLabel kl = BoardSkin.skinData
					.getSlot(primaryLayout.width);

			if (kl != null) {
				box.set(contentRect);
				box.right = popupWidth;
				if (nightMode)
					drawRoundBox(g, paint, box);
				else
					kl.drawState(g, paint, box, false, (byte) 0);
			}
		}
		if (secondaryLayout != null && !nightMode) { // 如果有加减号
			KeyLabel kl = BoardSkin.skinData
					.getSlot(secondaryLayout.width);

			if (kl != null) {
				// The secondary ornament is centred at the popup's middle plus leftOffset, the
				// horizontal distance computeLayout() measured between the two parts, and sits
				// topOffset from the top.
				box.left = (popupWidth >> 1) + leftOffset - (secondaryLayout.dimensions[0] >> 1);
				box.right = box.left + secondaryLayout.dimensions[0];
				box.top = topOffset;
				box.bottom = topOffset + secondaryLayout.dimensions[1];
				kl.drawState(g, paint, box, false, (byte) 0);
			}
		}
		box.set(contentRect);
		box.top += paddingRect[1];
		box.bottom -= paddingRect[3];

		if (nightMode)
			paint.setColor(BoardSkin.skinTheme.contrastColor);
		else
			paint.setColor(hintTextColor);
		// Baseline puts the text's middle on the box's vertical centre, shifted by fontOS; a
		// single character also gets a horizontal adjustment from getCharAdjust.
		int y = box.centerY() + (hintTextSize >> 1) - AppState.fontOS;

		int w = 0;
		if (hintText.length() == 1) {
			w = AppState.getCharAdjust(hintTextSize,
					hintText.charAt(0), false);
		}
		// x is the popup's middle because the constructor set the paint to centre-aligned text.
		g.drawText(hintText, (popupWidth >> 1) + w, y, paint);
	}

	/**
	 * 绘制候选字符
	 * 
	 * @param g	画布
	 */
	private final void drawChars(Canvas g) {
		if (fontSize == 0)
			return;

		Rect box = new Rect();
		LayoutPart bg = skin.layout.getItem(skin.layout.padLeft);
		if (bg != null) {
			KeyLabel kl = BoardSkin.skinData
					.getSlot(bg.width);

			if (kl != null) {
				box.set(charRect);
				if (nightMode)
					drawRoundBox(g, paint, box);
				else
					kl.drawState(g, paint, box, false, (byte) 0);
			}
		}
		if (!nightMode) {
			bg = skin.layout.getItem(skin.layout.padRight);
			if (bg != null) {
				KeyLabel kl = BoardSkin.skinData
						.getSlot(bg.width);

				if (kl != null) {
					// The padRight ornament is centred on the keyboard's horizontal centre, at
					// candidateTop.
					box.left = AppState.keyboardRect.centerX()
							- (bg.dimensions[0] >> 1);
					box.right = box.left + bg.dimensions[0];
					box.top = candidateTop;
					box.bottom = candidateTop + bg.dimensions[1];
					kl.drawState(g, paint, box, false, (byte) 0);
				}
			}
		}

		paint.setTextSize(fontSize);
		// All cells share one row, so one baseline from the first cell serves every label.
		int y = cellRects[0].centerY() + (fontSize >> 1) - AppState.fontOS;

		KeyLabel kl = BoardSkin.skinData
				.getSlot(skin.layout.marginTop);

		for (int i = 0; i < itemCount; i++) {
			if (kl != null && !nightMode) {
				box.set(cellRects[i]);
				box.left += AppState.fontOS;
				box.right -= AppState.fontOS;
				kl.drawState(g, paint, box, i == selectedIndex, (byte) 0);
			}
			if (nightMode) {
				// Masking with 0x88ffffff limits the alpha byte to at most 0x88, dimming
				// unselected labels in night mode.
				paint.setColor((i == selectedIndex) ? BoardSkin.skinTheme.contrastColor : (BoardSkin.skinTheme.contrastColor & 0x88ffffff));
			} else {
				paint.setColor((i == selectedIndex) ? selectedColor : normalColor);
			}
			int w = 0;
			if (labels[i].length() == 1) w = AppState.getCharAdjust(fontSize, labels[i].charAt(0), false);
			g.drawText(labels[i], w + cellRects[i].centerX(), y, paint);
		}
	}

	/**
	 * Creates the PopupWindow once, lazily; it cannot receive touches.
	 */
	private final void ensurePopup() {
		if (popup == null) {
			popup = new PopupWindow(this);
			popup.setAnimationStyle(0);
			popup.setBackgroundDrawable(null);
			popup.setTouchable(false);
		}
	}

	/**
	 * 生成加减号布局
	 */
	private final void loadSkinLayout() {
		// When init() already found a fixed hint layout, the per-direction layout is not loaded.
		if (hasSkinLayout)
			return;
		secondaryLayout = null;
		primaryLayout = null;
		switch (BoardTouchPanel.keyEvent.mode) { // 获得按键方向
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			if (skin.layout.valuesA != null) {
				// mode indexes both valuesA and valuesB; for a mode outside 0 to 4 both layouts
				// stay null and computeLayout() is not run.
				primaryLayout = skin.layout.getItem(skin.layout.valuesA[BoardTouchPanel.keyEvent.mode]);
				secondaryLayout = skin.layout.getItem(skin.layout.valuesB[BoardTouchPanel.keyEvent.mode]);
				if (primaryLayout != null) {
					computeLayout();
				}
			}
		}
	}

	/**
	 * 计算一些值
	 */
	private void computeLayout() {
		// Precondition: primaryLayout is non-null. Places both parts in one frame whose top is the
		// higher of their tops.
		KeyLabel kl = BoardSkin.skinData.getSlot(primaryLayout.height); // 取消key
		if (kl == null) {
			hintTextSize = 0;
		} else {
			hintTextSize = kl.textSize; // 取消key字体大小
			hintTextColor = kl.normalColor; // 取消key字体颜色
		}
		contentRect = new Rect();
		paddingRect = primaryLayout.paddings;
		contentRect.right = primaryLayout.dimensions[0]; // 加减号的决定的背景的宽
		int height = primaryLayout.dimensions[1];
		maxWidth = primaryLayout.dimensions[0];

		baseX = primaryLayout.offsets[0];
		int bottom = primaryLayout.offsets[1];
		int top = bottom - height;

		int signHeight;
		int signBottom;
		int signTop;
		if (secondaryLayout != null) {
			leftOffset = secondaryLayout.offsets[0] - baseX;
			signHeight = secondaryLayout.dimensions[1];
			signBottom = secondaryLayout.offsets[1];
			signTop = signBottom - signHeight;
		} else {
			signHeight = 0;
			signBottom = bottom;
			signTop = bottom;
		}
		// Example: primary bottom 200, height 80 gives top 120; secondary bottom 210, height 100
		// gives top 110. Then shift=110, minY=100, baseY=210, contentRect spans 10 to 90,
		// topOffset=0.
		int shift = (signTop < top) ? signTop : top;// 背景和加减号中较高的顶部
		if (signBottom > bottom) {
			minY = signBottom - shift;
			baseY = signBottom;
		} else {
			minY = bottom - shift;
			baseY = bottom;
		}

		contentRect.top = top - shift;
		contentRect.bottom = contentRect.top + height;
		if (signHeight > 0) {
			topOffset = signTop - shift;
		}
	}

	/**
	 * 确定选中候选字符
	 * @param x	手指点击处的x坐标
	 */
	public final void setSelectionByX(int x) {
		int index;

		// Precondition: setChars() has run with a non-null array so selectionBounds and cellRects
		// exist. Beyond either edge the end item is chosen and the range is re-anchored at x using
		// the selectedIndex held before this call.
		if (x <= selectionBounds.left) { // 判断x如果在左边界范围内，
			index = 0;
			updateSelectionBounds(x);
		} else if (x >= selectionBounds.right) {
			index = itemCount - 1;
			updateSelectionBounds(x);
		} else {
			// Example: left=380, width 240, 5 items, x=450 gives (70*5)/240=1.
			index = (x - selectionBounds.left) * itemCount
					/ selectionBounds.width();// 选中的字符下标
		}

		if (index != selectedIndex) {
			selectedIndex = index;
			postInvalidate();
		}
	}

	/**
	 * 在指定目标位置上显示候选条
	 * 
	 * @param container	指定显示的View
	 * @param x	显示内容的x坐标
	 * @param y	显示内容的y坐标
	 */
	public final void showAt(View container, int x, int y) {
		if (container == null)
			return;

		try {
			if (container.getWindowToken() == null || !container.isShown())
				return;
			// Raises the popup by its own height and the last soft height, then adds offsetY from
			// setChars() or setHintStr().
			y = y - popupHeight + offsetY - AppState.lastSoftH;
			// Keeps the popup on screen: screenW 1080, popupWidth 300, x=900 gives 780; a negative
			// x gives 0.
			x = ((x + popupWidth) > AppState.screenW) ? AppState.screenW - popupWidth : ((x < 0) ? 0 : x);
			// showAtLocation() is needed only the first time; update() then applies position and
			// size on every call.
			if (!popup.isShowing())
				popup.showAtLocation(container, Gravity.NO_GRAVITY, x, y);
			popup.update(container, x, y, popupWidth, popupHeight);
			postInvalidate(0, 0, popupWidth, popupHeight);
		} catch (Exception e) {
			// Any failure while showing or updating hides the popup.
			dismiss();
		}
	}

	public final void setChars(char[] charArray, boolean isCrazyRepository) {
		ensurePopup();
		if (charArray == null) {
			useCharList = false;
		} else {
			useCharList = true;
			int popLeft, width;
			// 各组字符在labels中的起始下标
			int start = 0, end = 0, upper = 0, mid = 0;
			if (isCrazyRepository) {// 联想词的处理.
				// In this mode the array carries counts: index 16 sizes the start group, 18 the
				// mid group, and 17 each of the upper and end groups.
				itemCount = charArray[15] + charArray[17];
			} else
				itemCount = charArray.length;

			// Example: 5 items, cellWidth 108, paddings 20+20 gives 580, capped at screen width.
			width = itemCount * cellWidth
					+ (padding[0] + padding[2]);
			if (width > AppState.screenW) {
				width = AppState.screenW;
			}
			offsetY = windowBaseX;
			popupHeight = windowBaseY;
			int displayX = AppState.keyboardRect.centerX();
			int align = ALIGN_CENTER;
			int leftBorder = 0 - padding[0];
			int rightBorder = AppState.screenW + padding[2];
			int popMargin = width >> 1;
			labels = new String[itemCount];
			// The strip is centred on the keyboard unless that would cross a border lying padding
			// outside the screen; it then hugs that border and the group order changes to match.
			if (displayX - popMargin < leftBorder) {
				align = ALIGN_LEFT;
				popLeft = leftBorder;
				if (isCrazyRepository) {
					start = 0;
					mid = charArray[16];
					upper = charArray[18] + mid;
					end = charArray[17] + upper;
				}
			} else if (displayX + popMargin > rightBorder) {
				align = ALIGN_RIGHT;
				popLeft = rightBorder - width;
				if (isCrazyRepository) {
					upper = 0;
					end = charArray[17];
					mid = charArray[17] + end;
					start = charArray[18] + mid;
				}
			} else {
				align = ALIGN_CENTER;
				popLeft = displayX - popMargin;
				if (isCrazyRepository) {
					upper = 0;
					start = charArray[17];
					mid = charArray[16] + start;
					end = charArray[18] + mid;
				}
			}

			charRect.left = popLeft;
			charRect.right = popLeft + width;

			displayX = AppState.keyboardRect.centerX();
			// Cells run left to right from the strip's left edge plus padding, one cellWidth each,
			// all on the same row.
			cellRects = new Rect[itemCount];
			int left = charRect.left + padding[0];
			int top = padding[1];
			int right = left + cellWidth;
			int bottom = top + cellHeight;

			for (int i = 0; i < itemCount; i++) {
				cellRects[i] = new Rect(left, top, right, bottom);
				left += cellWidth;
				right += cellWidth;
			}
			selectedIndex = -1;
			boolean countCenter = false;// 中间计算
			// Here the first start-group cell is preferred, then the first mid-group cell, else
			// the middle cell followed by selection under the keyboard centre.
			if (isCrazyRepository) {
				if (charArray[16] > 0) {
					selectedIndex = start;
				} else if (charArray[18] > 0) {
					selectedIndex = mid;
				} else {
					selectedIndex = (itemCount - 1) >> 1;
					countCenter = true;
				}
			} else {
				countCenter = true;
				if (align == ALIGN_LEFT)
					selectedIndex = 0;
				else if (align == ALIGN_RIGHT)
					selectedIndex = itemCount - 1;
				else
					selectedIndex = (itemCount - 1) >> 1;
			}
			// Bounds are anchored at the keyboard centre, and for a centred pick the cell under
			// that centre is selected.
			updateSelectionBounds(AppState.keyboardRect.centerX());// 手指位置所在
			if (countCenter) {
				setSelectionByX(displayX);
			}
			int i;
			if (isCrazyRepository) {
				char tmp_c;
				// Entries 0 to 4 fill the start group, 5 to 9 the end group plus a second label 32
				// lower in the upper group, and 10 to 14 the mid group; zero entries are skipped.
				for (i = 0; i < 5; i++) {
					if ((tmp_c = charArray[i]) != 0) {
						labels[start] = String.valueOf(tmp_c);
						start++;
					}
					if ((tmp_c = charArray[i + 5]) != 0) {
						labels[end] = String.valueOf(tmp_c);
						end++;
						labels[upper] = String.valueOf((char) (tmp_c - 32));
						upper++;
					}
					if ((tmp_c = charArray[i + 10]) != 0) {
						labels[mid] = String.valueOf(tmp_c);
						mid++;
					}
				}
			} else
				for (i = 0; i < itemCount; i++)
					labels[i] = String.valueOf(charArray[i]);
		}
	}

	/**
	 * 取消候选条的显示
	 */
	public final void dismiss() {
		try {
			if (popup != null && popup.isShowing()) {
				// Errors while hiding are ignored so callers such as showAt() can always call it.
				popup.update(0, 0);
				popup.dismiss();
			}
		} catch (Exception t) {
		}
	}

	@Override
	public final void draw(Canvas g) {
		// An empty character list draws nothing rather than falling back to the hint.
		if (useCharList) {
			if (itemCount > 0)
				drawChars(g);
		} else {
			drawHint(g);
		}
	}

	/**
	 * 当前选中的字符
	 * 
	 * @return	返回按照用户操作选中的字符串
	 */
	public final String getChosenStr() {
		if (selectedIndex < 0 || selectedIndex >= itemCount)
			return null;

		return labels[selectedIndex];
	}

	/**
	 * 初始化候选条的大小和样式
	 */
	public final void init() {
		// Must run before setChars() or setHintStr(), which rely on the sizes, paddings, charRect
		// and layouts set here.
		skin = AppState.skinConfig;
		hasSkinLayout = false;
		LayoutPart bg = null;
		if (skin != null && skin.layout != null) {
			bg = skin.layout.getItem(skin.layout.originX);
		}
		if (bg != null) {
			hasSkinLayout = true;
			primaryLayout = skin.layout.getItem(skin.layout.originX);
			secondaryLayout = skin.layout.getItem(skin.layout.originY);
			computeLayout();
		}

		if (skin != null && skin.layout != null) {
			bg = skin.layout.getItem(skin.layout.padLeft);
		}
		if (bg != null) {
			KeyLabel label = BoardSkin.skinData.getSlot(bg.height);
			if (label == null) {
				fontSize = 0;
			} else {
				fontSize = label.textSize;
				normalColor = label.normalColor;
				selectedColor = label.pressedColor;
			}

			// Ten cells span the board: boardW 1080 gives cellWidth 108.
			cellWidth = AppState.boardW / 10;
			padding = bg.paddings;
			charRect = new Rect();
			int height = bg.dimensions[1];
			cellHeight = height - padding[1] - padding[3];

			int bottom = bg.offsets[1];
			int top = bottom - height;

			int signHeight;
			int signBottom;
			int signTop;
			LayoutPart sign = skin.layout.getItem(skin.layout.padRight);
			if (sign != null) {
				signHeight = sign.dimensions[1];
				signBottom = sign.offsets[1];
				signTop = signBottom - signHeight;
			} else {
				signHeight = 0;
				signBottom = bottom;
				signTop = bottom;
			}
			// Same frame calculation as computeLayout(), applied to the padLeft and padRight
			// parts.
			int shift = (signTop < top) ? signTop : top;
			if (signBottom > bottom) {
				windowBaseY = signBottom - shift;
				windowBaseX = signBottom;
			} else {
				windowBaseY = bottom - shift;
				windowBaseX = bottom;
			}
			charRect.top = top - shift;
			charRect.bottom = charRect.top + height;
			if (signHeight > 0) {
				candidateTop = signTop - shift;
				// Optionally places candidateTop a fixed 7, 6 or 3 pixels above the strip's
				// bottom, chosen by sysScale.
				if (AppState.adjustCandidateTop) {
					candidateTop = charRect.bottom
							- ((AppState.sysScale > 1.5) ? 7
									: (AppState.sysScale > 1) ? 6 : 3);
				}
			}
		}
		// Night mode needs both a theme mode above 1 and the theme flag; only then is the box
		// colour set.
		nightMode = BoardSkin.themeMode > 1
				&& BoardSkin.skinTheme.hasFlag(3145760);
		if (nightMode) {
			backgroundColor = BoardSkin.avgColor;
			if (PrefConfig.feature32Enabled)
				backgroundColor = GraphicsLibrary.changeToNightMode(backgroundColor);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// The event is never consumed; a touch outside the window hides the popup.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {// 手指在界面外
			dismiss();
		}
		return false;
	}

	public final void run() {
		dismiss();
	}

	/**
	 * 设置辅助文字内容
	 * 
	 * @param text	指定的显示辅助文字
	 */
	public final void setHintStr(String text) {
		ensurePopup();
		int width;
		hintText = text;
		useCharList = false;
		if (skin != null)
			loadSkinLayout();
		if (text != null) {
			if (hintTextSize > 0) {
				paint.setTextSize(hintTextSize);
				width = (int) paint.measureText(text);
				// Width is the larger of maxWidth and the padded text width: maxWidth 120, text
				// 100, paddings 10+10 gives 120.
				if ((paddingRect[0] + width + paddingRect[2]) > maxWidth) {
					popupWidth = width + paddingRect[0] + paddingRect[2];
				} else {
					popupWidth = maxWidth;
				}
			}
			// popup.update(0, 0) is called only when the popup is already showing.
			popupHeight = minY;
			if (popup.isShowing())
				popup.update(0, 0);
		}
		// Set even for null text, so the anchor and offset follow the current layout.
		anchorX = baseX;
		offsetY = baseY;
	}
}
