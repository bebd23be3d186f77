/*
 * Shows a single search button in a PopupWindow that hosts this view, positioned relative to the
 * controller's candidate view. show opens the popup only when the candidate view is attached and
 * visible, counts the show under the mode, decodes the icon and the normal and pressed nine-patch
 * backgrounds, and sizes the popup. onTouchEvent tracks the pressed state for onDraw and calls
 * sendTextToSearch when a tap ends inside the button. dismiss shrinks and closes the popup.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

public class SearchPopupView extends View {
	private int mode; // 1,2: 显示搜索按钮
	private Paint paint; // 画笔
	private boolean pressed;
	private Bitmap searchIcon; // 搜索图标
	private Rect touchBounds; // 按钮区域
	private PopupWindow popup; // 屏幕弹窗
	private InputController listener;
	private NinePatch normalBg;// 一般九宫图
	private NinePatch pressedBg;// 压下的图

	public SearchPopupView(Context context, InputController ctrl) {
		super(context);
		popup = new PopupWindow(this);
		popup.setAnimationStyle(0);
		popup.setTouchable(true);
		popup.setBackgroundDrawable(null);
		// Clipping is off so negative offsets can place the popup above the anchor.
		popup.setClippingEnabled(false);
		listener = ctrl;
		mode = 0;
		touchBounds = new Rect();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(16 * AppState.sysScale);
		paint.setStyle(Paint.Style.FILL);
	}

	public synchronized void dismiss() {
		if (popup != null) {
			// Shrinks the popup to 0x0 before dismissing it.
			popup.update(0, 0);
			popup.dismiss();
		}
	}

	public boolean isShowing() {
		return (popup != null && popup.isShowing());
	}

	@Override
	public void onDraw(Canvas canvas) {
		int tempX, tempY;
		// Only modes 1 and 2 draw anything; any other mode leaves the view blank.
		switch (mode) {
		case 1:
		case 2:
			if (pressed) {
				pressedBg.draw(canvas, touchBounds);
			} else {
				normalBg.draw(canvas, touchBounds);
			}
			// Centers the icon in the button; for example, a 40-pixel icon in an 80-pixel square
			// is drawn at 20,20.
			tempX = touchBounds.centerX() - (searchIcon.getWidth() >> 1);
			tempY = touchBounds.centerY() - (searchIcon.getHeight() >> 1);
			canvas.drawBitmap(searchIcon, tempX, tempY, paint);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Press feedback starts only when the touch goes down inside the button.
			if (touchBounds != null && touchBounds.contains(x, y)) {
				pressed = true;
				postInvalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release always clears the pressed look, but the search fires only if the finger
			// lifts inside the button.
			pressed = false;
			if (touchBounds != null && touchBounds.contains(x, y)) {
				if (listener != null) {
					listener.sendTextToSearch();
				}
			}
			postInvalidate();
			break;
		}
		// Returning true means a later ACTION_UP is delivered after ACTION_DOWN.
		return true;
	}

	public void setTouchable(boolean touchable) {
		if (popup != null) {
			popup.setTouchable(touchable);
			popup.update();
		}
	}

	/**
	 * The popup is opened only if it is closed and the candidate view has a window token and is
	 * shown; the layout below still runs on every call.
	 */
	public synchronized void show(int mode) {
		int x, y;
		int width = 0, height = 0;
		if (popup != null && listener != null) {
			View parent = listener.getCandView();
			if (!popup.isShowing() && parent != null
					&& parent.getWindowToken() != null && parent.isShown()) {
				switch (mode) {
				case 1:
					if (AppState.prefs != null) {
						AppState.prefs
								.addCount((short) 388);
					}
					break;
				case 2:
					if (AppState.prefs != null) {
						AppState.prefs
								.addCount((short) 390);
					}
					break;
				}
				// Shown first at 0,0; the update at the end moves and sizes it.
				popup.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
			}
			this.mode = mode;
			searchIcon = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.baidu_search);
			switch (mode) {
			case 1:
			case 2:
				// For example, sysScale 2 gives x = screenW - 94, y = -(94 + candidate height) and
				// an 80x80 button, which lifts it above the candidate view.
				x = AppState.screenW - (int) (47 * AppState.sysScale);
				y = -((int) (47 * AppState.sysScale) + listener
						.getCandHeight());
				width = height = (int) (40 * AppState.sysScale);
				Bitmap bm = BitmapFactory
						.decodeResource(this.getResources(),
								R.drawable.baidu_search_s_bg);
				normalBg = new NinePatch(bm, bm.getNinePatchChunk(), null);
				bm = BitmapFactory
						.decodeResource(this.getResources(),
								R.drawable.baidu_search_s_press_bg);
				pressedBg = new NinePatch(bm, bm.getNinePatchChunk(), null);
				touchBounds.set(0, 0, width, height);
				break;
			default:
				// Other modes get size 0x0 at offset 0,0, so the popup takes no space.
				x = y = 0;
			}
			popup.update(parent, x, y, width, height);
		}

	}
}
