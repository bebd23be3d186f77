/*
 * Shows a guide over the keyboard: a dark overlay, an arrow image, a board image with text lines
 * read from the wx_plus_hint file, and a close button labelled with the third line. canShow
 * records data 1705 = 3 in AppState.prefs and saves on every showing. loadResources chooses the
 * image set by whether the package named by AppState.userDataDir reports versionCode 380 or more.
 * onDraw repeats that check on every frame and places everything relative to the top of the
 * candidate bar. A release inside the close button, or anywhere when it is unset, dismisses the
 * popup.
 */
package com.baidu;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input_epd.R;

/**
 * 微信加内容提示气泡
 */
public class WxHintPanel extends BasePopupPanel {

	// 装载有提示信息的数据
	private Bitmap boardBitmap;

	// 箭头图标
	private Bitmap arrowBitmap4;

	// 关闭键图片
	private Bitmap knowBitmap;

	// 画笔
	private Paint paint;

	// 显示区域
	private Rect panelRect;

	// 关闭键
	private Rect closeRect;

	/**
	 * True selects the larger images and layout; loadResources sets it first and onDraw resets it
	 * on each frame.
	 */
	private boolean useNewLayout = false;

	// 装载要提示的文字, 其中[2]为关闭键
	private String[] hintLines;

	private PackageInfo packageInfo;

	public WxHintPanel(EditorPopup ep) {
		super(ep);
	}

	@Override
	protected int measureHeight(int height) {
		return 0;
	}

	@Override
	public final boolean canShow() {
		// Locking AppState.prefs keeps setData and save(true) together against other code that
		// locks the same object.
		if (AppState.prefs != null)
			synchronized (AppState.prefs) {
				// 记录提示已显示
				AppState.prefs.setData(1705, 3);
				AppState.prefs.save(true);
			}
		return true;
	}

	@Override
	protected void loadConfig() {

	}

	/**
	 * 加载图片/文字等资源
	 */
	@Override
	protected void loadResources() {
		panelRect = new Rect();
		try {
			// A missing package throws NameNotFoundException, and the catch below then loads the
			// older image set.
			if (AppState.appContext.getPackageManager()
					.getPackageInfo(AppState.userDataDir, 0).versionCode >= 380) {
				useNewLayout = true;
				int res;
				// Null settings or imeState count the same as a boardType other than 2 and get the
				// board image without the hw suffix.
				if (settings == null || settings.imeState == null
						|| settings.imeState.boardType != 2) {
					res = R.drawable.wxhint_board_hversion;
				} else {
					res = R.drawable.wxhint_board_hw_hversion;
				}
				boardBitmap = BitmapFactory.decodeResource(
						imeService.getResources(), res);
				arrowBitmap4 = BitmapFactory.decodeResource(
						imeService.getResources(), R.drawable.wxhint_arrow_hversion);
				knowBitmap = BitmapFactory.decodeResource(
						imeService.getResources(), R.drawable.wxhint_know);
			} else {
				useNewLayout = false;
				boardBitmap = BitmapFactory.decodeResource(
						imeService.getResources(), R.drawable.wxhint_board_hw);
				arrowBitmap4 = BitmapFactory.decodeResource(
						imeService.getResources(), R.drawable.wxhint_arrow);
				knowBitmap = BitmapFactory.decodeResource(
						imeService.getResources(), R.drawable.wxhint_know);
			}
		} catch (PackageManager.NameNotFoundException e) {
			useNewLayout = false;
			boardBitmap = BitmapFactory.decodeResource(
					imeService.getResources(), R.drawable.wxhint_board_hw);
			arrowBitmap4 = BitmapFactory.decodeResource(
					imeService.getResources(), R.drawable.wxhint_arrow);
			knowBitmap = BitmapFactory.decodeResource(
					imeService.getResources(), R.drawable.wxhint_know);
			e.printStackTrace();
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		// 装载提示文字, 其中[2]为关闭按钮的文字
		hintLines = SysFileManager.read(imeService, "wx_plus_hint");
	}

	/**
	 * 计算Rect
	 */
	@Override
	protected void initBounds() {
		// 取一个关闭区域
		closeRect = new Rect();
		// With selfScale 2, screenW 1080 and screenH 1920, the button spans x 868 to 1032 and y
		// 1790 to 1890.
		closeRect.right = AppState.screenW - (int) (24 * AppState.selfScale);
		closeRect.left = closeRect.right - (int) (82 * AppState.selfScale);
		closeRect.bottom = AppState.screenH - (int) (15 * AppState.selfScale);
		closeRect.top = closeRect.bottom - (int) (50 * AppState.selfScale);
	}

	@Override
	protected void releaseResources() {
		// Clearing panelRect makes a later onDraw return at once instead of drawing recycled
		// bitmaps.
		panelRect = null;
		closeRect = null;
		if (boardBitmap != null) {
			boardBitmap.recycle();
			boardBitmap = null;
		}
		if (arrowBitmap4 != null) {
			arrowBitmap4.recycle();
			arrowBitmap4 = null;
		}
		if (knowBitmap != null) {
			knowBitmap.recycle();
			knowBitmap = null;
		}
		paint = null;
		hintLines = null;
	}

	/**
	 * 自行绘制
	 * 
	 * @param canvas
	 */
	@Override
	protected final void onDraw(final Canvas canvas) {
		// panelRect is null before loadResources and after releaseResources, so nothing is drawn
		// then.
		if (panelRect == null)
			return;
		// 按目标应用的版本选择布局
		try {
			packageInfo = AppState.appContext.getPackageManager()
					.getPackageInfo(AppState.userDataDir, 0);
			if (packageInfo.versionCode >= 380) {
				useNewLayout = true;
			} else {
				useNewLayout = false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			useNewLayout = false;
		}
		// 重新调整位置
		panelRect.top = AppState.screenH - AppState.boardH - AppState.candBackH;
		panelRect.bottom = AppState.screenH;
		panelRect.left = 0;
		panelRect.right = AppState.screenW;
		// 灰色化整个键盘
		paint.setColor(0xcc000000);
		// panelRect is reused as a scratch rectangle: first the full overlay, then the arrow, then
		// the board area.
		canvas.drawRect(panelRect, paint);
		paint.setColor(0xFFFFFFFF);

		// The new layout puts a 46-unit-wide arrow 10 units from the right edge; the old one puts
		// a 28-unit arrow 32 units from the left; both start 8 units below the candidate bar top.
		if (useNewLayout) {
			// 计算箭头位置
			panelRect.left = AppState.screenW - (int) (10 * AppState.selfScale)
					- (int) (46 * AppState.selfScale);
			panelRect.right = AppState.screenW - (int) (10 * AppState.selfScale);
			panelRect.top = AppState.screenH - AppState.boardH - AppState.candBackH
					+ (int) (8 * AppState.selfScale);
			panelRect.bottom = panelRect.top + (int) (47 * AppState.selfScale);
		} else {
			// 计算箭头位置
			panelRect.left = (int) (32 * AppState.selfScale);
			panelRect.right = panelRect.left + (int) (28 * AppState.selfScale);
			panelRect.top = AppState.screenH - AppState.boardH - AppState.candBackH
					+ (int) (8 * AppState.selfScale);
			panelRect.bottom = panelRect.top + (int) (49 * AppState.selfScale);
		}

		if (arrowBitmap4 != null)
			// 画箭头
			canvas.drawBitmap(arrowBitmap4, null, panelRect, paint);

		// 写第一句话，其中第三句是停止提示
		paint.setColor(0xFFFFFFFF);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(14 * AppState.selfScale);
		// 获取Y偏移量
		Paint.FontMetrics fm = paint.getFontMetrics();
		if (settings == null || settings.imeState == null
				|| settings.imeState.boardType != 2) {
			// Tests whether 225 scaled units plus two text lines fit in the board and candidate
			// height. With selfScale 2 and a line height of 40, that is 530; if boardH + candBackH
			// is 500, deltaY becomes 8 (16 px), otherwise 27.
			int deltaY = (int) (225 * AppState.selfScale
					+ (fm.descent - fm.top) * 2);
			if (deltaY > (AppState.boardH + AppState.candBackH)) {
				deltaY = 8;
			} else {
				deltaY = 27;
			}

			if (useNewLayout) {
				// The board is centred horizontally, 234 units wide and 132 high in the new
				// layout, or 200 by 75 in the old one.
				panelRect.left = (AppState.screenW >> 1) - (int) (117 * AppState.selfScale);
				panelRect.right = (AppState.screenW >> 1) + (int) (117 * AppState.selfScale);
				panelRect.top = AppState.screenH - AppState.boardH - AppState.candBackH + (int) (deltaY * AppState.selfScale);
				panelRect.bottom = panelRect.top + (int) (132 * AppState.selfScale);
			} else {
				// 改变布局
				panelRect.left = (AppState.screenW >> 1) - (int) (100 * AppState.selfScale);
				panelRect.right = (AppState.screenW >> 1) + (int) (100 * AppState.selfScale);
				panelRect.top = AppState.screenH - AppState.boardH - AppState.candBackH + (int) (deltaY * AppState.selfScale);
				panelRect.bottom = panelRect.top + (int) (75 * AppState.selfScale);
			}

			if (boardBitmap != null)
				canvas.drawBitmap(boardBitmap, null, panelRect, paint);

			if (hintLines != null && hintLines.length > 2) {
				// The two hint lines go below the board image, each moved down by 6 scaled units
				// plus one line height; with selfScale 2 and height 40, that is 52 px per line.
				int y = panelRect.bottom;
				// 写提示信息
				for (int i = 0; i < 2; ++i) {
					y += (int) (6 * AppState.selfScale + (fm.descent - fm.top));
					canvas.drawText(hintLines[i], panelRect.left, y, paint);
				}
			}
		} else {
			// For boardType 2 the first two lines are joined into one string drawn above the
			// board, and the board then starts 6 scaled units below that baseline.
			if (useNewLayout) {
				panelRect.left = (AppState.screenW >> 1) - (int) (116 * AppState.selfScale);
				// This top value is used as the text baseline before it is moved down to become
				// the board's top edge.
				panelRect.top = (int) (fm.descent - fm.top + 27 * AppState.selfScale)
						+ AppState.screenH - AppState.boardH - AppState.candBackH;
				if (hintLines != null && hintLines.length > 2) {
					canvas.drawText(hintLines[0] + hintLines[1],
							panelRect.left, panelRect.top, paint);
				}
				panelRect.right = (AppState.screenW >> 1) + (int) (116 * AppState.selfScale);
				panelRect.top += (int) (6 * AppState.selfScale);
				panelRect.bottom = panelRect.top + (int) (56 * AppState.selfScale);
			} else {
				panelRect.left = (AppState.screenW >> 1) - (int) (100 * AppState.selfScale);
				panelRect.top = (int) (fm.descent - fm.top + 25 * AppState.selfScale)
						+ AppState.screenH - AppState.boardH - AppState.candBackH;
				if (hintLines != null && hintLines.length > 2) {
					canvas.drawText(hintLines[0] + hintLines[1],
							panelRect.left, panelRect.top, paint);
				}
				panelRect.right = (AppState.screenW >> 1) + (int) (100 * AppState.selfScale);
				panelRect.top += (int) (6 * AppState.selfScale);
				panelRect.bottom = panelRect.top + (int) (75 * AppState.selfScale);
			}
			if (boardBitmap != null)
				canvas.drawBitmap(boardBitmap, null, panelRect, paint);
		}
		// 写Button
		if (closeRect != null && knowBitmap != null && hintLines != null && hintLines.length >= 3) {
			// Drawn only when at least three lines were read, because entry 2 is the label.
			canvas.drawBitmap(knowBitmap, null, closeRect, paint);
			paint.setTextSize(12 * AppState.selfScale);
			paint.setTextAlign(Paint.Align.CENTER);
			// The label is centred 5 scaled units left of the button's centre, with its baseline
			// 10 units above the button's bottom.
			canvas.drawText(hintLines[2], closeRect.centerX() - 5 * AppState.selfScale, closeRect.bottom - 10 * AppState.selfScale, paint);
		}
	}

	@Override
	protected void onTouchDown(int x, int y) {

	}

	@Override
	protected void onTouchMove(int x, int y) {

	}

	@Override
	protected void onTouchUp(int x, int y) {
		// 点击关闭键后，隐藏提示
		if (closeRect != null) {
			// Only a release inside the close button dismisses; releases elsewhere leave the guide
			// up.
			if (closeRect.contains(x, y)) {
				editor.dismiss();
			}
		} else {
			// Without a close button there is nothing to aim at, so any release dismisses.
			editor.dismiss();
		}
	}
}
