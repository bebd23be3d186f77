/*
 * Hosts the cell store screen: a tab bar of three fixed categories above one CellPage at a time.
 * showCategory swaps the visible page and can push the old one onto a back stack, which popPage
 * restores from. Pages are reused from a cache keyed by category checksum through weak references.
 * The tab bar shows only when the stack is empty. Searches go through the search history page, and
 * downloadCell checks connectivity and a cell limit before queueing a download.
 */
package com.baidu;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.input.layout.widget.CategorySelectionListener;
import com.baidu.input.layout.widget.CategorySelector;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeCellManActivity;
import com.baidu.input_epd.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class CellManagerView extends LinearLayout implements CategorySelectionListener {

	/**
	 * Each category's checksum is its request URL. The order of CATEGORIES matches the tab names
	 * set in the constructor.
	 */
	private static final CellListItem LAST_CATEGORY = CellListItem.createLink(null, null,
			AppStrings.urls[21] + "last");

	private static final CellListItem ALL_CATEGORY = CellListItem.createLink(null, null,
			AppStrings.urls[53]);

	private static final CellListItem HOT_CATEGORY = CellListItem.createLink(null, null,
			AppStrings.urls[21] + "hot");

	private static final CellListItem[] CATEGORIES = new CellListItem[] {
			LAST_CATEGORY, ALL_CATEGORY, HOT_CATEGORY };

	private final LayoutParams fillParams;

	private final LayoutParams wrapParams;

	private CellPage currentPage;

	private final String downloadLabel;

	/**
	 * Back stack of pages, with the top at the last index.
	 */
	private ArrayList pageStack;

	/**
	 * Maps a checksum to a WeakReference of its page, so a page that was collected is rebuilt on
	 * the next visit.
	 */
	private HashMap pageCache;

	private CategorySelector tabBar;

	private DownloadHandler downloadQueue;

	ImeCellManActivity activity;

	public CellManagerView(Context context) {
		super(context);
		activity = (ImeCellManActivity)context;
		fillParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1.0f);
		wrapParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 0.0f);
		downloadLabel = getResources().getString(R.string.cell_bin_download);
		pageStack = new ArrayList();
		pageCache = new HashMap();
		downloadQueue = new DownloadHandler();
		setOrientation(LinearLayout.VERTICAL);
		CellListItem.panelRef = new WeakReference(this);
			tabBar = CategorySelector.create(context, new LinearLayout(context));
			tabBar.setNames(new int[] { R.string.cate_last, R.string.cate_all,
					R.string.cate_hot });
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int v = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					4, metrics);
			int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					16, metrics);
			tabBar.getContainer().setPadding(h, v, h, v);
			addView(tabBar.getContainer(), wrapParams);
			tabBar.setSelectionListener(this);
			// Index 1 corresponds to ALL_CATEGORY in CATEGORIES.
			tabBar.setSelection(1);
	}

	/**
	 * The history sentinel checksum selects the search history page; every other category gets a
	 * paged list.
	 */
	private static final CellPage createPage(Context context, CellListItem cell) {
		if ("CELL_SEARCH_HISTORY".equals(cell.checksum)) {
			return new SearchHistoryPage(context);
		}
		return new CellListPage(context, cell);
	}

	@Override
	public void onSelectionChanged(CategorySelector tabBar, int position) {
		if (position >= 0 && position < CATEGORIES.length) {
			showCategory(CATEGORIES[position], false);
		}
	}

	/**
	 * Refuses when offline or when the core already reports 40 or more cells; it initializes the
	 * core first if needed.
	 */
	public void downloadCell(CellListItem cell) {
		Context context = getContext();
		DeviceInfo.isOnline(context);
		if (AppState.netStat <= 0) {
			Toast
					.makeText(context, R.string.str_network_unavailable,
							Toast.LENGTH_SHORT).show();
			return;
		} 
		if (AppState.core == null) {
			AppState.initCore(getContext());
		}
		if (AppState.core.PlCellCount() >= 40) {
			Toast.makeText(context,
					R.string.error_cell_count_exceed_maximum,
					Toast.LENGTH_SHORT).show();
			return;
		} 
		downloadQueue.startDownload(cell);
	}

	public void showCategory(CellListItem category, boolean addHsitory) {
		// Null items and types 1 and 4 are ignored.
		if (category == null || category.type == 1
				|| category.type == 4) {
			return;
		}
		if (currentPage != null) {
			removeView(currentPage.getView());
			if (addHsitory) {
				pageStack.add(pageStack.size(), currentPage);
			}
		}
		// The cache is read by the given checksum but written under the new page's own category
		// checksum, which for the history page is always the sentinel.
		WeakReference ref = (WeakReference) pageCache
				.get(category.checksum);
		CellPage page = ref == null ? null : (CellPage) ref.get();
		if (page == null) {
			page = createPage(getContext(), category);
			pageCache.put(page.getCategory().checksum,
					new WeakReference(page));
		}
		addView(page.getView(), fillParams);
		currentPage = page;
		// update runs on every showing, so a list page fetches page 1 only while its currentPage
		// is still 0.
		currentPage.update();
		// Tabs are hidden whenever there is a page to go back to.
		tabBar.getContainer().setVisibility(
				pageStack.size() > 0 ? View.GONE : View.VISIBLE);
		activity.setTitle(category.name == null ? downloadLabel
				: category.name);
	}

	/**
	 * Returns false and changes nothing when the stack is empty. Leaving a type 3 page also ends
	 * the search in the activity.
	 */
	public boolean popPage() {
		if (pageStack.size() == 0) {
			return false;
		}
		CellPage page = (CellPage) pageStack.remove(pageStack
				.size() - 1);
		if (currentPage != null) {
			if (currentPage.getCategory().type == 3) {
				activity.quitSearch();
			}
			removeView(currentPage.getView());
		}
		addView(page.getView(), fillParams);
		currentPage = page;
		currentPage.update();
		tabBar.getContainer().setVisibility(
				pageStack.size() > 0 ? View.GONE : View.VISIBLE);
		CellListItem cell = currentPage.getCategory();
		activity.setTitle(cell.name == null ? downloadLabel
				: cell.name);
		return true;
	}

	/**
	 * Shows the history page without stacking it, then filters it by keyword. The cast relies on
	 * showCategory having made that page current.
	 */
	public void hintSearch(String keyword) {
		if (!(currentPage instanceof SearchHistoryPage)) {
			showCategory(SearchHistoryPage.HISTORY_CATEGORY, false);
		}
		((SearchHistoryPage) currentPage).loadKeyword(keyword);
	}

	/**
	 * Pushes the previous page so back returns to it.
	 */
	public void initSearch() {
		showCategory(SearchHistoryPage.HISTORY_CATEGORY, true);
	}

	/**
	 * Records the keyword in the cached history page if it is still alive. It then shows a result
	 * list for it without stacking the current page.
	 */
	public void showSearch(String keyword) {
		WeakReference ref = (WeakReference) pageCache.get("CELL_SEARCH_HISTORY");
		CellPage page = ref == null ? null : (CellPage)ref.get();
		if (page != null && page instanceof SearchHistoryPage) {
			((SearchHistoryPage) page).addHistory(keyword);
		}
		CellListItem cell = CellListItem.createSearch(keyword);
		showCategory(cell, false);
	}

	public void update() {
		currentPage.update();
	}
}
