/*
 * Reads and writes mini-map geometry stored as shorts in AppState.prefs at fixed indexes.
 * applyLayout clamps its inputs, then stores left, right, bottom and scale. The scale ratio is
 * stored in hundredths. getMaxHeight computes a height from the current skin once and caches it.
 * getLayoutString turns the stored values into screen percentages. updateMiniMap derives the board
 * edges from a signed side coefficient when no left or right edge has been saved yet.
 */
package com.baidu;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;

public class MiniMapLayout {

	public static void applyLayout(int left, float ratio, int right,
			int maxheight) {
		// A negative maximum height is stored as a bottom of 0.
		int bottom = maxheight;
		if (maxheight < 0) {
			bottom = 0;
		}

		if ((MiniMapLayout.getMiniMapMode()) == 1
				&& left < 0) {
			left = 0;
		}

		if ((MiniMapLayout.getMiniMapMode()) == 2
				&& right > AppState.screenW) {
			right = (int) AppState.screenW;
		}

		if (ratio > 7900) {
			ratio = 79;
		}
		MiniMapLayout.setLeft(left);
		MiniMapLayout.setRight(right);
		MiniMapLayout.setBottom(bottom);
		MiniMapLayout.setScaleRatio(ratio);
	}

	static public void setBottom(int bottom) {
		AppState.prefs.setShort(2502, bottom);
	}

	static public void setLeft(int left) {
		AppState.prefs.setShort(2498, left);
	}

	static public void setRight(int right) {
		AppState.prefs.setShort(2500, right);
	}

	public static int getLeft() {
		return AppState.prefs.getShort(2498);
	}

	public static int getRight() {
		return AppState.prefs.getShort(2500);
	}

	public static int getBottom() {
		return AppState.prefs.getShort(2502);
	}

	public static float getScaleRatio() {
		// Stored hundredths outside 101..9999 are reset to 7100, which gives 71.0f; a stored 7500
		// gives 75.0f.
		int pct = AppState.prefs.getShort(2504);
		if (pct <= 100 || pct >= 10000) {
			pct = 7100;
			AppState.prefs.setShort(2504, pct);
		}
		return pct / 100.0f;
	}

	public static byte getMiniMapMode() {
		return AppState.prefs.getData(2496);
	}

	static public void setScaleRatio(float ratio) {
		// Truncates to hundredths; for example, 71.5f is stored as 7150.
		AppState.prefs.setShort(2504, (int) (ratio * 100));
	}

	static public void setMiniMapMode(int miniMapMode) {
		AppState.prefs.setShort(2496, miniMapMode);
	}

	static public int getMaxHeight() {
		int maxheight = AppState.prefs
				.getShort(2510);
		// A non-positive cached value triggers computing the height from the skin's main layout
		// and top bar.
		if (maxheight <= 0) {
			LayoutNode mParent = BoardSkin.currentSkin.topBar;
			RegionInfo mMainLayout = BoardSkin.currentSkin.mainLayout;
			float relativeDens = DeviceInfo.getDensityScale(
					mMainLayout.bounds.width(), AppState.isPortrait);
			// The scale factor is appScale divided by the device density scale, or 1 when they are
			// equal, then multiplied by 1.25. For example, factor 1 with a 200-high main layout
			// and a 40-high top bar gives 250 + 50 = 300.
			if (relativeDens == AppState.appScale) {
				relativeDens = 1.0f;
			} else
				relativeDens = AppState.appScale / relativeDens;

			relativeDens *= 1.25f;

			// The result is cached only when the top bar exists; otherwise the non-positive stored
			// value is returned unchanged.
			if (mParent != null) {
				maxheight = Math.round(mMainLayout.bounds.height()
						* relativeDens)
						+ Math.round(relativeDens * mParent.bounds.height());
				AppState.prefs.setShort(2510,
						maxheight);
			}
		}
		return maxheight;
	}

	// 加0.5后取整即四舍五入。
	static public String getLayoutString() {
		// Four "|"-separated percentages: left offset of width, scaled height of screen height,
		// right margin of width, and bottom of height; for example, left 108 and right 972 on a
		// 1080-wide screen give 10 for both.
		return ((int) (MiniMapLayout.getLeft() * 100 / AppState.screenW + 0.5))
				+
				"|"
				+ (int) (getScaleRatio() * MiniMapLayout.getMaxHeight() / AppState.screenH + 0.5)
				+ "|"
				+ (int) (100 - MiniMapLayout.getRight() * 100 / AppState.screenW + 0.5)
				+ "|"
				+ (int) (MiniMapLayout.getBottom() * 100 / AppState.screenH + 0.5);
	}

	public static final void updateMiniMap() {
		// Runs only while mini mode is on and neither left nor right edge has been stored.
		if (AppState.miniMapMode > 0 && MiniMapLayout.getLeft() == 0
				&& MiniMapLayout.getRight() == 0) {
			int limitL, limitR;
			// The sign picks the side: negative means mode 1 and positive means mode 2, with the
			// magnitude as the board percentage; 0 is replaced by 71 and saved.
			byte coef = AppState.prefs.getData(68);
			if (coef == 0) {
				AppState.prefs.setData(68, coef = 71);
			}
			if (coef < 0) {
				AppState.miniMapMode = 1;
				AppState.boardPer = 0 - coef;
			} else {
				AppState.miniMapMode = 2;
				AppState.boardPer = coef;
			}
			// The board percentage is clamped to the range 63..79.
			if (AppState.boardPer < 63)
				AppState.boardPer = 63;
			else if (AppState.boardPer > 79)
				AppState.boardPer = 79;
			switch (AppState.miniMapMode) {
			case 1:
				// Left-anchored: for example, gap 10, screenW 1080 and 71% give left 10 and right
				// 76680/100 + 10 = 776.
				limitL = AppState.miniModeGap;
				limitR = AppState.screenW * AppState.boardPer / 100
						+ limitL;
				AppState.boardL = (short) limitL;
				AppState.boardR = (short) limitR;
				AppState.prefs.setShort(2496,
						1);
				break;
			case 2:
				// Right-anchored: the right edge sits one gap in from boardW, and the left edge is
				// that value minus the board width.
				limitR = AppState.boardW - AppState.miniModeGap;
				limitL = limitR - AppState.screenW * AppState.boardPer / 100;
				AppState.boardL = (short) limitL;
				AppState.boardR = (short) limitR;
				AppState.prefs.setShort(2496,
						2);
				break;
			default:
				AppState.boardL = 0;
				AppState.boardR = AppState.boardW;
				break;
			}
			MiniMapLayout.setLeft(AppState.boardL);
			MiniMapLayout.setRight(AppState.boardR);
		}
	}
}
