package com.baidu;

import android.view.View;

import com.baidu.input_epd.ImeLayoutActivity;

/**
 * An abstract page shown inside an {@link ImeLayoutActivity}.
 */
public abstract class EmojiPage {

	/**
	 * Returns the content view of this page.
	 */
	public abstract View createContentView();

	/**
	 * Shows/hides this page.
	 */
	public abstract void setVisible(boolean visible);
	
	/**
	 * hook for showing
	 */
	public abstract void onShow();
	
	/**
	 * hook for hiding
	 */
	public abstract void onHide();

	/**
	 * Sets the layout mode.
	 */
	public abstract void setLayoutMode(int initialMode);

	/**
	 * Returns current layout mode.
	 */
	public abstract int getLayoutMode();
	
	/**
	 * The activity passed to the constructor; this class never reassigns it.
	 */
	public final ImeLayoutActivity getActivity() {
		return activity;
	}

	private ImeLayoutActivity activity;

	public EmojiPage(ImeLayoutActivity activity) {
		this.activity = activity;
	}
}
