/*
 * Draws a translucent overlay over the keyboard and candidate area where the user picks one of
 * four input methods and confirms the choice. loadConfig sets the paints, option size and panel
 * top, loadResources allocates the option arrays, and initBounds builds the rectangles from both,
 * so they must run in that order before any drawing or touch handling. Only touch release acts:
 * onTouchUp updates the single selection and redraws, or on confirm switches the keymap. The
 * second option may first need a download prompt, whose buttons call back into onClick.
 */
package com.baidu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.baidu.input.ime.editor.EditorPopup;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input.pub.ImeIntentFactory;
import com.baidu.input_epd.R;

/*
 * 选择输入法面板
 */
public class KeymapSelectPanel extends BasePopupPanel implements
		DialogInterface.OnClickListener {

	private Paint textPaint;
	private Paint bgPaint;
	/**
	 * Set only when the download prompt is built with netStat 0, so it stays null otherwise;
	 * onClick checks for null before reading it.
	 */
	private CheckBox checkBox;

	// 配置项
	private int titleTextSize, hintTextSize;
	private int titleY, hintY;
	/**
	 * Y of the top of the overlay; every title, hint, option and confirm offset is added to it.
	 */
	private int panelTop;

	// 布局参数
	private int optionSize;
	private Rect[] optionRects; // 四个选项的框
	/**
	 * At most one entry is true, because onTouchUp assigns all four together and loadResources
	 * starts them all false.
	 */
	private boolean[] optionSelected; // 选中状态
	private Rect confirmRect; // 确定键

	public KeymapSelectPanel(EditorPopup owner) {
		super(owner);
	}

	/*
	 * 返回当前选中的选项数
	 */
	private int countSelected() {
		// Given the exclusive selection in onTouchUp, the count is only ever 0 or 1, so callers
		// use it as "has a selection".
		int count = 0;
		for (int i = 0; i <= 3; i++) {
			if (optionSelected[i]) {
				count++;
			}
		}
		return count;
	}

	/*
	 * 只选中一项时返回其下标，否则返回 -1
	 */
	private int selectedIndex() {
		if (countSelected() == 1) {
			for (int i = 0; i <= 3; i++) {
				if (optionSelected[i]) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	protected int measureHeight(int width) {
		return 0;
	}

	@Override
	public boolean canShow() {
		// When the playback state carries flag 6, the session mode is set to 4 and the keyboard is
		// refreshed before showing; the panel itself is always allowed to show.
		if (AppState.imeService.keyboardView.playbackState.hasFlag((byte) 6)
				&& AppState.imeService.keyboardView.playbackState.hasFlag((byte) 6)) {
			imeService.sessionState.mode = 4;
			imeService.keyboardView.update();
		}
		return true;
	}

	@Override
	protected void loadConfig() {
		bgPaint = new Paint();
		bgPaint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		optionSize = (int) (50 * AppState.selfScale);
		// The overlay covers the keyboard height plus the candidate bar height at the bottom of
		// the screen, so its top is the screen height minus both.
		panelTop = AppState.screenH - AppState.boardH - AppState.candBackH;
	}

	@Override
	protected void loadResources() {
		optionRects = new Rect[4];
		optionSelected = new boolean[4];
	}

	@Override
	protected void initBounds() {
		int optionTop, confirmTop;
		if (AppState.isPortrait) {
			titleTextSize = (int) (23 * AppState.selfScale);
			hintTextSize = (int) (14 * AppState.selfScale);
			// Portrait keyboards shorter than 240 scaled pixels get tighter offsets so the confirm
			// key still fits inside the board.
			if (AppState.boardH < 240 * AppState.selfScale) {
				titleY = (int) (37 * AppState.selfScale);
				hintY = (int) (65 * AppState.selfScale);
				optionTop = (int) (94 * AppState.selfScale);
				confirmTop = (int) (175 * AppState.selfScale);
			} else {
				titleY = (int) (52 * AppState.selfScale);
				hintY = (int) (80 * AppState.selfScale);
				optionTop = (int) (114 * AppState.selfScale);
				confirmTop = (int) (205 * AppState.selfScale);
			}
		} else {
			titleTextSize = (int) (20 * AppState.selfScale);
			hintTextSize = (int) (10 * AppState.selfScale);
			titleY = (int) (36 * AppState.selfScale);
			hintY = (int) (54 * AppState.selfScale);
			optionTop = (int) (68 * AppState.selfScale);
			confirmTop = (int) (134 * AppState.selfScale);
		}

		int space = (int) (20 * AppState.selfScale);
		int width = optionSize * 4 + space * 3;
		// Subtraction binds tighter than the shift, so this centres the row: with selfScale 1 and
		// screenW 480, width is 4*50+3*20 = 260 and left is (480-260)/2 = 110.
		int left = AppState.screenW - width >> 1;
		optionTop += panelTop;
		for (int i = 0; i <= 3; i++) {
			optionRects[i] = new Rect();
			optionRects[i].left = left;
			// Continuing the example, the options span x 110-160, 180-230, 250-300 and 320-370,
			// each 50 pixels tall from optionTop.
			left += optionSize;
			optionRects[i].right = left;
			left += space;
			optionRects[i].top = optionTop;
			optionRects[i].bottom = optionTop + optionSize;
		}

		confirmRect = new Rect();
		confirmRect.top = panelTop + confirmTop;
		confirmRect.bottom = confirmRect.top + (int) (32 * AppState.selfScale);
		// The confirm key is 128 scaled pixels wide, centred on the screen, and 32 tall; at
		// selfScale 1 on a 480-wide screen it spans x 176-304.
		confirmRect.left = (AppState.screenW >> 1)
				- (int) (64 * AppState.selfScale);
		confirmRect.right = (AppState.screenW >> 1)
				+ (int) (64 * AppState.selfScale);
	}

	@Override
	protected void releaseResources() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect rect = new Rect();
		// Same rectangle that panelTop describes, recomputed from the current AppState values at
		// draw time.
		rect.top = AppState.screenH - AppState.boardH - AppState.candBackH;
		rect.bottom = AppState.screenH;
		rect.left = 0;
		rect.right = AppState.screenW;

		// 背景
		bgPaint.setColor(0xcc000000);
		bgPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, bgPaint);

		Context cxt = editor.getContext();

		textPaint.setTextSize(titleTextSize);
		textPaint.setColor(0xffffffff);
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(cxt.getString(R.string.input_select),
				AppState.screenW >> 1, panelTop + titleY, textPaint);

		textPaint.setTextSize(hintTextSize);
		// A usage hint is drawn only when one option is chosen; with nothing selected the hint
		// line stays blank.
		if (countSelected() == 1) {
			String hint = "";
			switch (selectedIndex()) {// 显示对应输入法的使用说明
			case 0:
				// The shared hint template has its "N" placeholder replaced by the option's name;
				// the second option instead uses its own two-part hint.
				hint = cxt.getString(R.string.input_xx_hint).replace("N",
						cxt.getString(R.string.py));
				break;
			case 1:
				hint = cxt.getString(R.string.input_hw1_hint)
						+ cxt.getString(R.string.input_hw2_hint);
				break;
			case 2:
				hint = cxt.getString(R.string.input_xx_hint).replace("N",
						cxt.getString(R.string.wb));
				break;
			case 3:
				hint = cxt.getString(R.string.input_xx_hint).replace("N",
						cxt.getString(R.string.bh));
				break;
			}
			canvas.drawText(hint, AppState.screenW >> 1, panelTop + hintY,
					textPaint);
		}

		RectF rf = new RectF();
		// The corner radius scales with sysScale, while sizes and positions use selfScale.
		int radius = (int) (4 * AppState.sysScale);
		for (int i = 0; i <= 3; i++) {
			if (optionSelected[i]) {
				bgPaint.setStyle(Paint.Style.FILL);
				bgPaint.setColor(0xff4faaff);
			} else {
				bgPaint.setStyle(Paint.Style.STROKE);
				bgPaint.setColor(0xff666666);
			}
			rf.set(optionRects[i]);
			canvas.drawRoundRect(rf, radius, radius, bgPaint);

			int strId = 0;
			switch (i) {
			case 0:
				strId = R.string.py;
				break;
			case 1:
				strId = R.string.hw;
				break;
			case 2:
				strId = R.string.wb;
				break;
			case 3:
				strId = R.string.bh;
				break;
			}
			bgPaint.setStyle(Paint.Style.STROKE);
			// Labels are drawn at the hint text size set earlier; adding a third of the text size
			// to the centre y lowers the baseline so the glyphs sit roughly centred in the box.
			canvas.drawText(cxt.getString(strId), optionRects[i].centerX(),
					optionRects[i].centerY() + textPaint.getTextSize() / 3f,
					textPaint);
		}

		// 确定键
		bgPaint.setStyle(Paint.Style.FILL);
		// The confirm key is drawn blue only when exactly one option is chosen, matching the
		// condition onTouchUp checks before acting on it.
		bgPaint.setColor(countSelected() == 1 ? 0xff4faaff : 0xff666666);
		rf.set(confirmRect);
		canvas.drawRoundRect(rf, radius, radius, bgPaint);
		bgPaint.setStyle(Paint.Style.STROKE);
		canvas.drawText(cxt.getString(R.string.bt_confirm),
				AppState.screenW >> 1, confirmRect.centerY()
						+ textPaint.getTextSize() / 3f, textPaint);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button (-1) is handled; the negative button just lets the dialog close
		// and the panel stays open.
		switch (which) {
		case -1:
			Context cxt = editor.getContext();
			// With netStat 0 the positive button was labelled with bt_check_net, so it launches
			// action 27, and only opens LinkHandlerStarterDialog if the visible checkbox was
			// ticked; any other value switches to keymap option 2 and opens that dialog directly.
			switch (AppState.netStat) {
			case 0:
				if (checkBox != null && checkBox.isShown()
						&& checkBox.isChecked()) {
					new LinkHandlerStarterDialog(cxt);
				}
				try {
					ImeIntentFactory.launchAction(cxt, (byte) 27, null);
				} catch (Exception e) {
				}
				break;
			default:
				imeService.switchKeymapByOptionId((byte) 2);
				new LinkHandlerStarterDialog(cxt);
			}
			// The panel is closed after either branch, even if launching the action threw.
			editor.dismiss();
			break;
		}
	}

	@Override
	protected void onTouchDown(int tx, int ty) {
	}

	@Override
	protected void onTouchMove(int tx, int ty) {
	}

	@Override
	protected void onTouchUp(int tx, int ty) {
		for (int i = 0; i <= 3; i++) {
			// A tap inside an option selects it and clears the others; tapping the chosen one
			// again keeps it selected. Returning here skips the confirm check for this release.
			if (optionRects[i].contains(tx, ty)) {
				for (int j = 0; j <= 3; j++) {
					optionSelected[j] = i == j;
				}
				editor.postInvalidate();
				return;
			}
		}

		// Taps on the confirm key are ignored until exactly one option is chosen; taps elsewhere
		// do nothing.
		if (confirmRect.contains(tx, ty) && countSelected() == 1) {
			if (AppState.prefs != null) {
				// Preference 2483 is set to 1 on every valid confirm, before the chosen keymap is
				// applied.
				AppState.prefs.setData(2483, 1);
			}

			switch (selectedIndex()) {
			case 0:
				imeService.switchKeymapByOptionId((byte) 0);
				editor.dismiss();
				break;
			case 1:
				// The second option switches immediately only when the core file is present;
				// otherwise the panel stays open and a prompt may be shown.
				if (!AppState.hasCoreFile()) {
					Context cxt = editor.getContext();
					DeviceInfo.isOnline(cxt);
					// netStat is read after DeviceInfo.isOnline has been called; only values 0 to
					// 3 show the prompt, and any other value leaves the panel open with nothing
					// shown.
					switch (AppState.netStat) {
					case 0:
					case 1:
					case 2:
					case 3:
						AlertDialog.Builder builder = new AlertDialog.Builder(
								cxt);
						builder.setTitle(R.string.bt_hint);
						LayoutInflater factory = LayoutInflater.from(cxt);
						final View myView = factory.inflate(
								R.layout.hw_download_alert, null);
						// The checkbox in the inflated layout is made visible only for netStat 0,
						// which is the only case onClick reads it.
						if (AppState.netStat == 0) {
							checkBox = (CheckBox) myView
									.findViewById(R.id.checkBox);
							checkBox.setVisibility(View.VISIBLE);
						}
						builder.setView(myView);
						builder.setPositiveButton(
								AppState.netStat != 0 ? R.string.bt_yes
										: R.string.bt_check_net, this);
						builder.setNegativeButton(R.string.bt_no, this);
						builder.setCancelable(false);

						AlertDialog ad = builder.create();
						Window dialogWindow = ad.getWindow();
						WindowManager.LayoutParams lp = dialogWindow
								.getAttributes();
						// Binding the dialog to the keyboard view's window token with the
						// attached-dialog type lets it appear from the input method service
						// context, which has no activity window of its own.
						lp.token = AppState.imeService.keyboardView.getWindowToken();
						lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
						dialogWindow.setAttributes(lp);
						ad.show();
						break;
					}
				} else {
					editor.dismiss();
				}
				break;
			case 2:
				imeService.switchKeymapByOptionId((byte) 3);
				editor.dismiss();
				break;
			case 3:
				imeService.switchKeymapByOptionId((byte) 4);
				editor.dismiss();
				break;
			}
		}
	}

}
