/*
 * Draws a dark overlay over the candidate bar and keyboard, leaves one key uncovered and writes a
 * hint string beside or above that key. loadConfig prepares the paint and posts a DismissHintTask
 * that closes the popup after 3 seconds. canShow cancels any timer that is still pending.
 * initBounds sets the overlay area, onDraw looks up the key's cutout again on every frame, and any
 * touch release closes the popup.
 */
package com.baidu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Handler;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

/**
 * 语音面板气泡提示
 */
public final class SpaceVoiceHintPanel extends BasePopupPanel {

	private Handler mHandler;

	private Runnable mRunnable;

	// 画笔
	private Paint paint;

	// 提示文字
	private String hintText;

	// 显示区域
	private Rect panelRect;

	private Rect clipRect;

	public SpaceVoiceHintPanel(EditorPopup editor) {
		super(editor);
	}

	@Override
	public boolean canShow() {
		// 取消未执行任务
		if (mHandler != null)
			mHandler.removeCallbacks(mRunnable);
		// Dropping the handler and task lets the next loadConfig start a new 3-second timer, and
		// an older timer cannot close this showing early.
		mHandler = null;
		mRunnable = null;
		return true;
	}

	@Override
	protected int measureHeight(int height) {
		return 0;
	}

	@Override
	protected final void loadConfig() {
		// 初始化参数
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// The text size is 15 scaled units, so with selfScale 2 it is 30 px; onDraw also uses this
		// size to place the text.
		paint.setTextSize(15f * AppState.selfScale);
		paint.setTextAlign(Paint.Align.CENTER);

		// 3 秒后自动关闭
		mRunnable = new DismissHintTask(this);
		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 3000);
	}

	/**
	 * 加载提示文字
	 */
	@Override
	protected final void loadResources() {
		hintText = editor.getContext().getString(R.string.space_voice_hint);
	}

	/**
	 * 计算Rect
	 */
	@Override
	protected void initBounds() {
		// 计算所绘制Rect大小
		panelRect = new Rect();
		// The overlay runs from the top of the candidate bar to the bottom of the screen; with
		// screenH 1920, boardH 800 and candBackH 120, its top is 1000.
		panelRect.top = AppState.screenH - AppState.boardH - AppState.candBackH;
		panelRect.bottom = AppState.screenH;
		panelRect.left = 0;
		panelRect.right = AppState.screenW;
		
		final int index = imeService.keyboardView.keyboard.findKeyByCode(
				(byte) 2, 983078);
		if (index != -1) {
			clipRect = new Rect();
			clipRect.set(imeService.keyboardView.keyboard.keys[index].bounds);
			// Key bounds are relative to the keyboard, so shifting them down by screenH - boardH
			// turns them into screen coordinates that match panelRect.
			clipRect.offset(0, AppState.screenH - AppState.boardH);
		} else {
			clipRect = null;
		}
	}

	@Override
	protected void releaseResources() {
		hintText = null;
		panelRect = null;
		clipRect = null;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// 绘制背景
		paint.setColor(0xcc000000);
		paint.setStyle(Paint.Style.FILL);
		canvas.save();
		// 背景不遮挡该按键
		final int index = imeService.keyboardView.keyboard.findKeyByCode((byte) 2,
				983078);
		if (index != -1) {
			clipRect = new Rect();
			clipRect.set(imeService.keyboardView.keyboard.keys[index].bounds);
			clipRect.offset(0, AppState.screenH - AppState.boardH);
		} else {
			clipRect = null;
		}
		// With DIFFERENCE clipping the fill skips the key's rectangle, so the key stays visible
		// through the overlay.
		if (clipRect != null && !clipRect.isEmpty())
			canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
		canvas.drawRect(panelRect, paint);
		// Restoring drops the clip so the text below is not cut by the key cutout.
		canvas.restore();

		// 绘制文字
		paint.setColor(0xFFFFFFFF);
		// The text is drawn only when the key was found, because both positions depend on
		// clipRect.
		int x, y;
		if (clipRect != null) {
			// In mode 37 the text is centred in the gap to the right of the key: with boardW 1080
			// and key right 200, x = (880 >> 1) + 200 = 640, and the baseline sits a third of the
			// text size below the key's centre.
			if (imeService.imeSettings != null
					&& imeService.imeSettings.currentMode == 37) {
				// 文字放在按键右侧
				x = (AppState.boardW - clipRect.right) >> 1;
				x += clipRect.right;
				y = clipRect.centerY() + (int) paint.getTextSize() / 3;
			} else {
				// In other modes the text is centred across the panel, with its baseline one text
				// height plus twice fontOS above the key's top.
				x = panelRect.centerX();
				y = clipRect.top - (AppState.fontOS << 1) - (int) paint.getTextSize();
			}

			canvas.drawText(hintText, x, y, paint);
		}
	}

	@Override
	public final void onTouchDown(final int x, final int y) {
	}

	@Override
	public void onTouchMove(int x, int y) {

	}

	@Override
	public void onTouchUp(final int x, final int y) {
		// A release anywhere closes the hint, even if the 3-second timer has not fired.
		editor.dismiss();
	}
}
