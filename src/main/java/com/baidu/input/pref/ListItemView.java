/*
 * Builds a horizontal list row with a name, an optional summary line and, unless turned off, a
 * trailing arrow image or toggle button. The two constructors select two looks: the phrase-group
 * constructor leaves styled false, giving a toggle and a divider line drawn on top, while the
 * other sets styled, which gives even and odd backgrounds by index and an arrow. Clicks on the row
 * and on the trailing view, and long clicks once enabled, are reported to the public listener with
 * the row's index.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input_epd.R;

public final class ListItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
public ItemListener listener;
private String mName;
private String summary;
/**
 * Narrowed to short from the int it is given, so values outside the short range wrap.
 */
private short index;
/**
 * Set only by the phrase-group constructor.
 */
private boolean hasInfo;
/**
 * styled and hasArrow are set together by the second constructor; isOpen is the toggle state;
 * noButton leaves out the trailing view.
 */
private boolean styled,
				hasArrow,
				isOpen,
				noButton;
/**
 * The trailing view: an arrow ImageView when styled, a ToggleButton otherwise, and null when
 * noButton is set.
 */
private View arrowOrToggle;

	public ListItemView(Context context, PhraseGPInfo pgi) {
		super(context);
		mName = pgi.word;
		summary = pgi.summary;
		index = (short)pgi.index;
		hasInfo = true;
		isOpen = pgi.is_open;
		init();
	}

	public ListItemView(Context context, String name, String infoStr, int index, final boolean noIcon) {
		super(context);
		this.mName = name;
		this.summary = infoStr;
		this.index = (short)index;
		this.noButton = noIcon;
		styled = true;
		hasArrow = true;
		init();
	}

	private final void init() {
		// Default selector background, replaced below by the even or odd drawable for styled rows.
		setBackgroundResource(android.R.drawable.list_selector_background);
		setOnClickListener(this);
		setFocusable(true);

		// Row height is 66 scaled by AppState.sysScale and truncated, e.g. 99 pixels at a scale of
		// 1.5.
		LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.FILL_PARENT,
																		   (int)(66 * AppState.sysScale));
		setLayoutParams(lParam);
		setGravity(Gravity.CENTER_VERTICAL);

		if(styled) {
			// Index parity picks the background, which gives striped rows.
			if((index % 2) == 0)
				setBackgroundResource(R.drawable.list_bkg_even);
			else
				setBackgroundResource(R.drawable.list_bkg_odd);
		}

		setOrientation(HORIZONTAL);

		LinearLayout wrapper = new LinearLayout(getContext());
		// Weight 1 lets the text column take all the width left over by the trailing wrapper,
		// which has weight 0.
		wrapper.setLayoutParams(new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.WRAP_CONTENT,
																LinearLayout.LayoutParams.FILL_PARENT,
																1f  ));
		wrapper.setPadding((int)(18 * AppState.sysScale), 0, 0, 4);
		wrapper.setGravity(Gravity.CENTER_VERTICAL);
		wrapper.setOrientation(VERTICAL);

		TextView tView = new TextView(getContext());
		tView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		tView.setText(mName);
		if(styled)
			tView.setTextColor(0xff434343);
		wrapper.addView(tView);

		// Rows without a summary keep only the name, centred vertically by the wrapper's gravity.
		if(summary != null && !summary.equals("")) {
			tView = new TextView(getContext());
			tView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			tView.setText(summary);

			if(styled)
				tView.setTextColor(0xff9e9e9e);

			wrapper.addView(tView);
		}

		addView(wrapper);

		// Rows without a button stop here, leaving arrowOrToggle null.
		if(noButton)
			return;

		wrapper = new LinearLayout(getContext());
		wrapper.setPadding(  (int)(18 * AppState.sysScale), 0,
							 (int)(18 * AppState.sysScale), 0 );
		wrapper.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		LinearLayout.LayoutParams flParams = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.WRAP_CONTENT,
																			 LinearLayout.LayoutParams.FILL_PARENT,
																			 0f  );
		wrapper.setLayoutParams(flParams);

		if(styled) {
			if(hasArrow) {
				arrowOrToggle = new ImageView(getContext());
				((ImageView)arrowOrToggle).setImageResource(R.drawable.noti_item_arrow);
			}
		} else {
			arrowOrToggle = new ToggleButton(getContext());
			((ToggleButton)arrowOrToggle).setChecked(isOpen);
			arrowOrToggle.setLayoutParams(  new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.WRAP_CONTENT,
																			LinearLayout.LayoutParams.WRAP_CONTENT  ));
		}

		// Clicks on the trailing view reach onClick with v other than this, so they are reported
		// as button clicks.
		arrowOrToggle.setOnClickListener(this);
		wrapper.addView(arrowOrToggle);

		addView(wrapper);
	}


	/**
	 * Unstyled rows get a half-transparent grey line along their top edge, drawn after the
	 * children so it sits above them.
	 */
	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(!styled) {
			Paint p = new Paint();
			p.setColor(0x7f808080);
			canvas.drawLine(  0, 0,
							  getWidth(), 0, p  );
		}
	}

	/**
	 * The row itself maps to onClickPanel and the trailing view to onClickButton, both with index;
	 * without a listener clicks are ignored.
	 */
	public final void onClick(View v) {
		if(listener != null) {
			if(v == this)
				listener.onClickPanel(index);
			else {
				listener.onClickButton(index);
				if(styled && hasInfo) {
					isOpen = !isOpen;
					((StateToggleView)arrowOrToggle).setState((isOpen) ? 1 : 0);
				}
			}
		}
	}

	/**
	 * Reports only long clicks on the row itself, then clears focus; returning true consumes the
	 * long click in every case.
	 */
	public final boolean onLongClick(View v) {
		if(listener != null && v == this)
			listener.onLongClick(index);
		clearFocus();
		return true;
	}

	/**
	 * Long clicks stay off until this is called, since init sets no long-click listener.
	 */
	public final void enableLongClick() {
		setLongClickable(true);
		setOnLongClickListener(this);
	}
}
