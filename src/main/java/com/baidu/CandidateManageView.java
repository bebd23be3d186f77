/*
 * Shows a ListView of checkable rows built from itemList, plus, in the custom-tool variant, a
 * bottom button and an empty-list hint. Loading, selection and drag permission are all forwarded
 * to one model chosen at construction: SelectorPresenter for the manage view, or
 * PluginSelectionModel for the custom-tool view. Touch handling spans two methods.
 * dispatchTouchEvent marks when a gesture ends. onTouch, which the adapter registers on each row's
 * checkbox, applies a checkbox change only after that mark and undoes it when the model refuses.
 */
package com.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.input.layout.widget.ErrorHintView;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

import java.util.ArrayList;

public class CandidateManageView extends RelativeLayout
		implements View.OnTouchListener, SortPresenterContract {
	private GridAdapter listAdapter;
	private ListView listView;
	private ManageListAdapter adapter;
	private Button moreButton;
	/**
	 * Set true when a gesture ends (up or cancel) and reset on down; onTouch acts only while it is
	 * true.
	 */
	private boolean touchConsumed = false;
	final EmojiPage host;
	private ErrorHintView hintView;
	/**
	 * When false, dispatchTouchEvent consumes every event without passing it on; the constructor
	 * sets it true.
	 */
	private boolean interceptTouch;
	PopupWindow popupWindow;
	/**
	 * Raw list of ResourceItem that the model fills and the GridAdapter renders; setItemSelected
	 * reads it by row index.
	 */
	ArrayList itemList;
	/**
	 * Fixed for the view's lifetime; every SortPresenterContract method here forwards to it.
	 */
	private final SortPresenterContract activeModel;
	private SortPresenterContract plainModel;
	private SortPresenterContract selectorModel;

	private CandidateManageView(final EmojiPage cmp,
	                            final boolean flag) {
		super(cmp.getActivity());
		this.interceptTouch = true;
		this.plainModel = new PluginSelectionModel(this);
		this.selectorModel = new SelectorPresenter(this);
		this.host = cmp;
		// A true flag (createManageView) picks the selector model; false (createCustomToolView)
		// picks the plugin model.
		this.activeModel = (flag ? this.selectorModel : this.plainModel);
		// Must run before the GridAdapter is built, because it sets the itemList the adapter
		// receives. PluginSelectionModel assigns a fresh list here, so a later reload would not
		// reach the adapter.
		this.loadItems();
		this.adapter = new ManageListAdapter(this.getContext(), this, flag);
		this.adapter.setHighlightPosition(5);
		this.listAdapter = new GridAdapter(this.getContext(),
				this.adapter, this.itemList);
		(this.listView = new ListView(this.getContext())).setFocusable(false);
		this.listView.setVerticalScrollBarEnabled(false);
		this.listView.setAdapter(this.listAdapter);
		this.listView.setAnimationCacheEnabled(false);
		this.listView.setBackgroundColor(-526345);
		this.listView.setCacheColorHint(-1315859);
		this.listView.setDividerHeight(0);
		if (!flag) {
			// A padding of 66 scaled units equals the bottom button's height of 42 plus its
			// margins of 12 and 12. This keeps the last row clear of the button overlaid at the
			// bottom.
			this.listView.setPadding(0, 0, 0, (int) (AppState.sysScale * 66.0f));
		}
		this.addView(this.listView,
				new RelativeLayout.LayoutParams(-1, -1));
		this.moreButton = new Button(this.getContext());
		final RelativeLayout.LayoutParams layoutParams =
				new RelativeLayout.LayoutParams((int) (282.0f * AppState.sysScale),
						(int) (42.0f * AppState.sysScale));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.setMargins(0,
				(int) (AppState.sysScale * 12.0f),
				0,
				(int) (AppState.sysScale * 12.0f));
		this.addView(this.moreButton, layoutParams);
		this.moreButton.setTextColor(this.getResources().getColorStateList(R.color.thm_store_footer_color));
		this.moreButton.setBackgroundResource(R.drawable.thm_store_footer_bkg);
		this.moreButton.setText(R.string.front_customtool_more_tools);
		final HelpClickListener helpClickListener = new HelpClickListener(this);
		this.moreButton.setOnClickListener(helpClickListener);
		// b is true for the manage view, or for the custom-tool view with at least one item. For
		// example, with flag false and an empty list, b is false: the button stays hidden and the
		// hint is shown.
		boolean b = flag || (this.itemList != null && this.itemList.size() != 0);
		if (!flag && b) {
			this.moreButton.setVisibility(View.VISIBLE);
		} else {
			this.moreButton.setVisibility(View.GONE);
		}
		if (!b) {
			if (this.hintView == null) {
				this.hintView = (ErrorHintView) ((LayoutInflater) this
						.getContext()
						.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.error_view, null);
				this.hintView.init(R.drawable.plugin_get, this.getContext()
						.getString(R.string.plugin_define_no_install), this
						.getContext().getString(R.string.plugin_define_more), helpClickListener);
				final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
				// Rule 13 is RelativeLayout.CENTER_IN_PARENT, so the hint sits in the middle over
				// the empty list.
				layoutParams2.addRule(13);
				this.addView(this.hintView, layoutParams2);
			}
			this.hintView.setVisibility(View.VISIBLE);
		}
		this.setGravity(48);
		this.onShown();
		this.setOnTouchListener(this);
	}

	/**
	 * Does nothing unless the host is a CandidateManagePage, the only host with a sort button.
	 */
	final void notifySortEnabled(final boolean enabled) {
		if (this.host instanceof CandidateManagePage) {
			((CandidateManagePage) this.host).setSortEnabled(enabled);
		}
	}

	public static CandidateManageView createManageView(final EmojiPage cmp) {
		return new CandidateManageView(cmp, true);
	}

	public static CandidateManageView createCustomToolView(final EmojiPage cmp) {
		return new CandidateManageView(cmp, false);
	}

	@Override
	public boolean canDrag(final int n) {
		return this.activeModel.canDrag(n);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent e) {
		switch (e.getAction()) {
			// Action 0 is down, 1 is up and 3 is cancel. The flag is set here, before children
			// receive the event, so the checkbox listener sees it on the same up event.
			case 0: {
				this.touchConsumed = false;
				break;
			}
			case 1:
			case 3: {
				this.touchConsumed = true;
				break;
			}
		}
		return this.interceptTouch ? super.dispatchTouchEvent(e) : true;
	}

	@Override
	public void setItemSelected(final int n,
	                            final boolean b) {
		this.activeModel.setItemSelected(n, b);
	}

	@Override
	public void loadItems() {
		this.activeModel.loadItems();
	}

	@Override
	public void onShown() {
		this.activeModel.onShown();
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent e) {
		// Any touch dismisses an open popup before anything else.
		if (this.popupWindow != null) {
			this.popupWindow.dismiss();
			this.popupWindow = null;
		}
		// The tag is the row index set in onItemBound. The listener runs before the checkbox's own
		// click toggles it, so isChecked() still holds the old state. When the model refuses,
		// flipping it here means the coming click flips it back, leaving it unchanged. Returning
		// false lets the checkbox handle the event normally.
		if (this.touchConsumed && v instanceof CheckBox) {
			final CheckBox checkBox = (CheckBox) v;
			if (this.canDrag((Integer) v.getTag())) {
				this.setItemSelected((Integer) v.getTag(), checkBox.isChecked());
			} else {
				checkBox.setChecked(!checkBox.isChecked());
			}
		}
		return false;
	}
}
