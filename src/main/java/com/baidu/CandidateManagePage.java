/*
 * Builds an input-method page with a header row (back button, sort button, title) above a content
 * area that fills the rest. The content area switches between two layout modes: mode 1 shows a
 * drag-sort list from DragSortLayout, and mode 2 shows a management list from CandidateManageView.
 * A pageType of 0 picks the candidate variants of each list, and any other value picks the plugin
 * and custom-tool variants. Both header buttons go through setVisible, which maps the current mode
 * to the next one. Backing out of mode 2 yields mode 0, which finishes the activity. onShow
 * rebuilds the stored mode, so the content view is created anew on each show.
 */
package com.baidu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.pub.AppState;
import com.baidu.input_epd.ImeLayoutActivity;
import com.baidu.input_epd.R;

public final class CandidateManagePage extends EmojiPage implements
		View.OnClickListener {
	/**
	 * Only 0 is tested: 0 selects the candidate selector and manage views, and every other value
	 * selects the plugin and custom-tool views.
	 */
	private final int pageType;
	/**
	 * Last mode actually applied by setLayoutMode. It starts at 2, so the first onShow opens the
	 * management list.
	 */
	private int mode = 2;
	private LinearLayout rootLayout;
	private LinearLayout contentContainer;
	private TextView titleView;
	private View sortButton;
	/**
	 * View currently placed in contentContainer; each setLayoutMode replaces it with a newly
	 * created one.
	 */
	private ViewGroup currentContent;

	public CandidateManagePage(final ImeLayoutActivity imeLayoutActivity,
	                           final int pageType) {
		super(imeLayoutActivity);
		this.rootLayout = new LinearLayout(imeLayoutActivity, null);
		this.rootLayout.setOrientation(LinearLayout.VERTICAL);
		this.rootLayout.setBackgroundColor(-1315859);
		final RelativeLayout inflate = (RelativeLayout) LayoutInflater.from(imeLayoutActivity)
				.inflate(R.layout.cand_manage, null);
		inflate.findViewById(R.id.back_button).setOnClickListener(this);
		(this.sortButton = inflate.findViewById(R.id.sort_button)).setOnClickListener(this);
		this.titleView = (TextView) inflate.findViewById(R.id.title);
		this.rootLayout.addView(inflate, new LinearLayout.LayoutParams(-1, -2));
		// Height 0 with weight 1 makes the content take all the space left below the wrap-content
		// header.
		this.rootLayout.addView(this.contentContainer = new LinearLayout(imeLayoutActivity, null),
				new LinearLayout.LayoutParams(-1, 0, 1.0f));
		this.pageType = pageType;
	}

	@Override
	public void setVisible(final boolean b) {
		// A true argument always leads to sort mode 1. A false argument goes from 1 back to 2, and
		// from 2 to 0, which closes the activity. For example, pressing back in mode 2 gives
		// layoutMode 0, and setLayoutMode then calls finish.
		int layoutMode = 1;
		switch (this.mode) {
			case 1: {
				if (b) {
					layoutMode = 1;
				} else {
					layoutMode = 2;
				}
				break;
			}
			case 2: {
				if (b) {
					layoutMode = 1;
				} else {
					layoutMode = 0;
				}
				break;
			}
		}
		this.setLayoutMode(layoutMode);
	}

	/**
	 * Called through CandidateManageView.notifySortEnabled so the list's model can toggle the
	 * header button.
	 */
	public void setSortEnabled(final boolean enabled) {
		if (this.sortButton != null) {
			this.sortButton.setEnabled(enabled);
		}
	}

	@Override
	public final void setLayoutMode(final int mode) {
		// Clearing first keeps at most one content view in the container; in the finish case the
		// container is left empty.
		this.contentContainer.removeAllViews();
		switch (mode) {
			case 1: {
				this.titleView.setText(this.getActivity().getString(R.string.cand_sort));
				// The sort button is hidden while the sort list is already showing.
				this.sortButton.setVisibility(View.GONE);
				if (this.pageType == 0) {
					this.currentContent = DragSortLayout.createSelector(this);
					break;
				}
				this.currentContent = DragSortLayout.createPlugin(this);
				break;
			}
			case 2: {
				this.sortButton.setVisibility(View.VISIBLE);
				if (this.pageType == 0) {
					this.titleView.setText(this.getActivity().getString(R.string.cand_manage));
					this.currentContent = CandidateManageView.createManageView(this);
					break;
				}
				this.titleView.setText(this.getActivity().getString(R.string.front_customtool_manage));
				this.currentContent = CandidateManageView.createCustomToolView(this);
				break;
			}
			default: {
				// Mode 0 or any unknown value closes the activity and returns before mode is
				// stored, so mode keeps its previous value.
				this.getActivity().finish();
				return;
			}
		}
		// Stored only after a content view was built, so getLayoutMode and onShow reflect what is
		// on screen.
		this.mode = mode;
		this.contentContainer.addView(this.currentContent,
				new LinearLayout.LayoutParams(-1, -1));
	}

	@Override
	public View createContentView() {
		return this.rootLayout;
	}

	@Override
	public int getLayoutMode() {
		return this.mode;
	}

	@Override
	public void onShow() {
		// Re-running setLayoutMode recreates the list, so it reloads its items each time the page
		// is shown.
		this.setLayoutMode(this.mode);
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onClick(final View view) {
		// Back steps one level out through setVisible(false); sort enters mode 1.
		switch (view.getId()) {
			case R.id.back_button: {
				this.setVisible(false);
				break;
			}
			case R.id.sort_button: {
				// The usage count is recorded only when prefs has been loaded; otherwise it is
				// skipped.
				if (AppState.prefs != null) {
					AppState.prefs.addCount((short) 366);
				}
				this.setVisible(true);
				break;
			}
		}
	}
}
