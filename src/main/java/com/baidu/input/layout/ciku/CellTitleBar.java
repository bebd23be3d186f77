/*
 * Builds the title bar of the cell management screen and switches its parts between a category-tab
 * view and a search view. Tab selections, search-bar actions and back-button clicks are all
 * forwarded to the owning activity, which drives the screen. setMode records the current mode, and
 * showSearch acts only while the bar is in mode 4, the search-entry mode.
 */
package com.baidu.input.layout.ciku;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.layout.widget.CategorySelectionListener;
import com.baidu.input.layout.widget.CategorySelector;
import com.baidu.input.layout.widget.SearchActionListener;
import com.baidu.input.layout.widget.SearchBar;
import com.baidu.input_epd.ImeCellManActivity;
import com.baidu.input_epd.R;

public final class CellTitleBar implements View.OnClickListener,
		CategorySelectionListener, SearchActionListener {

	private ImeCellManActivity activity;

	private RelativeLayout titleLayout;

	private View backButton;

	private TextView titleView;

	private SearchBar searchBar;

	private CategorySelector categoryBar;

	private int currentMode;

	public CellTitleBar(ImeCellManActivity activity,
			ViewGroup parent) {
		this.activity = activity;

		// With a non-null parent, LayoutInflater attaches the layout and returns the parent
		// itself, so parent must be a RelativeLayout for this cast to succeed.
		titleLayout = (RelativeLayout) this.activity.getLayoutInflater()
				.inflate(R.layout.cell_title, parent);

		backButton = titleLayout.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		// 标题
		titleView = (TextView) titleLayout.findViewById(R.id.title);

		// 搜索
		searchBar = new SearchBar((ViewGroup) titleLayout.findViewById(R.id.search));
		searchBar.setActionListener(this);
		// 分类
		categoryBar = new CategorySelector((ViewGroup)titleLayout.findViewById(R.id.cate));
		categoryBar.setSelectionListener(this);
		// The tab index equals the mode: tabs 0, 1 and 2 match the modes that setMode shows with
		// the tabs visible, and setMode selects the tab with that same number.
		categoryBar.setNames(new int[] { R.string.hotword, R.string.cell_bin,
				R.string.manage });

	}

	private void clearSearchFocus() {
		View input = searchBar.getContainer().findViewById(R.id.search_input);
		input.clearFocus();
	}

	@Override
	public void onSelectionChanged(CategorySelector selector, int index) {
		activity.initView(index, false);
	}

	@Override
	public void onAction(SearchBar s, int action) {
		// Codes 1, 2, 3 and 4 call initSearch, hintSearch with the query, showSearch with the
		// query and goBack; any other code is ignored.
		switch (action) {
		case 1:
			activity.initSearch();
			break;
		case 3:
			activity.showSearch(s.getQuery());
			break;
		case 2:
			activity.hintSearch(s.getQuery());
			break;
		case 4:
			activity.goBack();
			break;
		default:
		}

	}

	public void setMode(int mode) {
		// Modes 0 to 2 hide the keyboard and search bar and show the tabs. Mode 3 shows the back
		// button, title and search bar, and quits the search. Mode 4 shows only the search bar and
		// keyboard. Any other value changes no view but is still stored as the current mode.
		switch (mode) {
		// 显示热词/细胞/管理视图
		case 0:
		case 1:
		case 2:
			backButton.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);

			searchBar.hideKeyboard();
			// 隐藏搜索界面
			searchBar.getContainer().setVisibility(View.GONE);

			categoryBar.getContainer().setVisibility(View.VISIBLE);
			categoryBar.setSelection(mode);

			break;

		case 3:
			backButton.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);

			searchBar.getContainer().setVisibility(View.VISIBLE);
			searchBar.quitSearch();

			categoryBar.getContainer().setVisibility(View.GONE);
			break;
		case 4:
			backButton.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);

			searchBar.getContainer().setVisibility(View.VISIBLE);
			// 虚拟键盘
			searchBar.showKeyboard();
			// 隐藏分类视图
			categoryBar.getContainer().setVisibility(View.GONE);
			break;
		}
		currentMode = mode;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_button:
			activity.goBack();
			break;

		}
	}

	public boolean requestInputFocus() {
		return searchBar.getContainer().findViewById(R.id.search_input)
				.requestFocus();
	}

	public void setTitle(String s) {
		titleView.setText(s);
	}

	public void showSearch(String word) {
		// A query starts only in mode 4; the keyboard is then hidden and input focus is cleared so
		// the results are not covered.
		if (currentMode == 4) {

			searchBar.startSearch(word);
			searchBar.hideKeyboard();
			clearSearchFocus();
		}
	}

}
