/*
 * Dropdown PopupWindow that lists skin types under an anchor point, drawn as a semi-transparent
 * nine-patch background with an arrow bitmap. The constructor skips the first two entries of
 * skinTypes, makes the popup a third of the screen wide, caps its height at a number of visible
 * rows, and places the list below the arrow. show fills the bounds rectangle that drawArrow and
 * the outside-touch check both use. Choosing a row reports type position + 2 to the ThemeStoreView
 * and closes the popup.
 */
package com.baidu.input.theme;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

import java.util.List;

public class ThemeTypePopup extends RelativeLayout implements
		AdapterView.OnItemClickListener {
	private int anchorX, anchorY;
	private int popupWidth;

	private ListView listView;
	private ThemeStoreView typeListener;
	private ThemeItemAdapter adapter;

	private String[] items;
	/**
	 * Static so ThemeItemAdapter can read it; it holds the list row, which equals type - 2.
	 */
	static int selectedPos;
	/**
	 * Row height in pixels: 45 scaled by sysScale.
	 */
	static int itemHeight;
	PopupWindow popup = null;
	public boolean showing = false;
	private Bitmap arrowBitmap;
	private NinePatch background;
	/**
	 * Extra right margin; it stays zero unless the anchor is more than half a popup width away
	 * from the screen's right edge.
	 */
	private int rightOffset;
	private int popupHeight;
	private Rect bounds = new Rect();

	public ThemeTypePopup(final Context context, ThemeStoreView listener,
			int point, final int type, final List skinTypes, final int anchorX) {
		super(context);
		if (popup == null) {
			popup = new PopupWindow(this);
			popup.setAnimationStyle(android.R.style.Animation_Toast);
			popup.setOutsideTouchable(true);
			popup.setFocusable(true);
		}
		typeListener = listener;
		anchorY = point;
		selectedPos = type - 2;
		this.anchorX = anchorX;
		popupWidth = AppState.screenW / 3;
		int offset = AppState.screenW - anchorX;
		// Example: screen 1080 and anchor 700 give width 360 and offset 380; since 180 < 380,
		// rightOffset is 200.
		if ((popupWidth >> 1) < offset) {
			rightOffset = offset - (popupWidth >> 1);
		}
		Bitmap btmBorder = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.pop_back);
		background = new NinePatch(btmBorder, btmBorder.getNinePatchChunk(),
				null);
		Paint pt = new Paint();
		pt.setAlpha(242);
		background.setPaint(pt);

		arrowBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.thm_pop_arrow);

		// the first two types are not listed
		items = new String[skinTypes.size() - 2];
		// Entry i of skinTypes becomes row i - 2, which matches selectedPos = type - 2.
		for (int i = 2; i < skinTypes.size(); i++) {
			items[i - 2] = (String) skinTypes.get(i);
		}

		itemHeight = (int) (45 * AppState.sysScale);
		int visibleCount = 4;
		if (AppState.isPortrait) {
			visibleCount = 6;
		}
		// At most 4 rows are visible in landscape and 6 in portrait; with 10 items and itemHeight
		// 90, portrait gives 540.
		popupHeight = items.length * itemHeight;
		if (items.length > visibleCount) {
			popupHeight = itemHeight * visibleCount;
		}

		adapter = new ThemeItemAdapter(context, items);

		listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setDivider(getContext().getResources().getDrawable(
				R.drawable.theme_type_selected));
		listView.setOnItemClickListener(this);
		listView.setCacheColorHint(0);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		params.leftMargin = 2;
		params.rightMargin = rightOffset + 2;
		params.topMargin = arrowBitmap.getHeight() + 3;
		params.bottomMargin = 5;
		addView(listView, params);
		// The total adds the top and bottom margins plus the arrow height again; with a 20 px
		// arrow and 540 px of rows, that is 23 + 5 + 20 + 540 = 588.
		popupHeight = params.topMargin + params.bottomMargin
				+ arrowBitmap.getHeight() + popupHeight;

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// The popup takes focus so the back key reaches DismissKeyListener.
		this.setOnKeyListener(new DismissKeyListener(this));
	}

	private void drawArrow(Canvas canvas) {
		background.draw(canvas, bounds);

		Rect rBitmap = new Rect();
		rBitmap.left = popupWidth
				- (AppState.screenW - anchorX + arrowBitmap.getWidth() / 2);
		// The arrow's left edge depends on the anchor's distance from the right screen edge, and
		// is clamped so the arrow ends at least 2 px inside screenW.
		if (AppState.screenW - arrowBitmap.getWidth() - 2 < rBitmap.left) {
			rBitmap.left = AppState.screenW - arrowBitmap.getWidth() - 2;
		}
		rBitmap.right = rBitmap.left + arrowBitmap.getWidth();
		rBitmap.bottom = 2 + arrowBitmap.getHeight();
		rBitmap.top = 2;
		canvas.drawBitmap(arrowBitmap, null, rBitmap, null);
	}

	public void show(View anchor) {
		// The background runs from the arrow's height down to popupHeight and stops rightOffset
		// short of the popup width.
		bounds.right = popupWidth - rightOffset;
		bounds.left = 0;
		bounds.top = arrowBitmap.getHeight();
		bounds.bottom = popupHeight;
		if (anchor != null
				&& (anchor.getWindowToken() != null && anchor.isShown())) {
			// The popup is shown only if the anchor is attached to a window and visible; update
			// then puts it against the right screen edge at anchorY.
			popup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, 0, 0);
		}
		popup.update(AppState.screenW - popupWidth, anchorY, popupWidth,
				popupHeight);
		showing = true;
		listView.setSelection(selectedPos);
	}

	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
		}
		showing = false;
	}

	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child instanceof ListView) {
			// The background and arrow are painted just before the ListView child so they appear
			// behind it; this is the only call to drawArrow.
			drawArrow(canvas);
		}
		return super.drawChild(canvas, child, drawingTime);
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Row 0 maps back to type 2, the inverse of selectedPos = type - 2.
		typeListener.setType(position + 3 - 1);
		selectedPos = position;
		dismiss();
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		// Touches outside the background bounds, including the arrow strip above them, close the
		// popup and are consumed.
		if (!bounds.contains(x, y)) {
			dismiss();
			result = true;
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}
}
