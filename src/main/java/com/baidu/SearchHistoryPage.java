/*
 * Shows either the saved search history or keyword suggestions in one list. loadKeyword picks a
 * source from a cache keyed by keyword, where the empty keyword maps to the history and other
 * keywords fetch suggestions over the network. When a request for the current keyword finishes,
 * onStateChange parses the result, caches it and posts ShowResultTask to display it. A footer
 * shown only for a non-empty history clears it.
 */
package com.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.network.TextResultHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.ImeCellManActivity;
import com.baidu.input_epd.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

public final class SearchHistoryPage implements View.OnClickListener, CellPage, DownloadStateListener {
	/**
	 * Sentinel category whose checksum is the key CellManagerView caches this page under.
	 */
	public static final CellListItem HISTORY_CATEGORY = new CellListItem(3, -1, 0, null, null, "CELL_SEARCH_HISTORY");

	private CellHistory history;

	private ListView listView;

	/**
	 * Maps a keyword to a weakly held source, and sources that were collected are fetched again.
	 * The history stays reachable through its own field.
	 */
	private HashMap pageCache;

	private String keyword;

	private WeakReference contextRef;

	private CellSearchItemSource headerAdapter;

	private GridAdapter cellAdapter;

	private View footerView;

	private TextView footerText;

	public SearchHistoryPage(Context context) {
		contextRef = new WeakReference(context);
		keyword = "";
		history = new CellHistory(context.getFileStreamPath("CELL_SEARCH_HISTORY"));
		pageCache = new HashMap();
		pageCache.put(keyword, new WeakReference(history));
		listView = new ListView(context);
		listView.setSelector(android.R.color.transparent);
		footerView = LayoutInflater.from(context).inflate(R.layout.cell_search_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.footer_text);
		footerText.setOnClickListener(this);
		listView.addFooterView(footerView);
		headerAdapter = new CellSearchItemSource(context);
		cellAdapter = new GridAdapter(context, headerAdapter);
		listView.setAdapter(cellAdapter);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDividerHeight(0);
		// Bottom padding of 12 scaled by the system factor, which is 18 pixels at 1.5.
		listView.setPadding(0, 0, 0, (int) (12 * AppState.sysScale));
	}

	/**
	 * Runs on the list's thread. The footer appears only when the source is the history and it has
	 * entries.
	 */
	final void showSource(CellSource source) {
		headerAdapter.setType(source.getSourceType());
		footerView.setVisibility(source == history && history.size() > 0 ? View.VISIBLE : View.GONE);
		cellAdapter.setItems(source.getCells(), false);
	}

	/**
	 * Tagging the task with the keyword lets onStateChange drop results for a keyword that is no
	 * longer current.
	 */
	private void requestSearch() {
		NetworkTask task = new NetworkTask();
		String checksum = AppStrings.urls[54] + "&type=0&keywords=" + URLEncoder.encode(keyword);
		task.setLinkHandler(new TextResultHandler(task, (byte) 70, checksum));
		task.setListener(this);
		task.setTag(keyword);
		task.launch(1);
	}

	public void loadKeyword(String key) {
		if (key == null) {
			key = "";
		}
		// The empty keyword always reloads, so history edits show, while a repeated non-empty
		// keyword is ignored. A cache miss clears the list and starts a request.
		if (!key.equals(keyword) || key.equals("")) {
			keyword = key;
			WeakReference ref = (WeakReference) pageCache.get(key);
			CellSource source = ref == null ? null : (CellSource) ref.get();

			if (source == null) {
				footerView.setVisibility(View.GONE);
				cellAdapter.setItems(null, false);
				requestSearch();
			} else {
				showSource(source);
			}
		}
	}

	/**
	 * Saves at once, then redraws through loadKeyword, which shows the history when the keyword is
	 * empty.
	 */
	public void addHistory(String key) {
		history.addHistory(key);
		history.save();
		update();
	}

	@Override
	public View getView() {
		return getListView();
	}

	@Override
	public CellListItem getCategory() {
		return HISTORY_CATEGORY;
	}

	public ListView getListView() {
		return listView;
	}

	// Clears the history and hands the focus back to the search input.
	@Override
	public void onClick(View v) {
		history.clear();
		history.save();
		update();
		Context context = (Context) contextRef.get();
		if (context != null && context instanceof ImeCellManActivity) {
			ImeCellManActivity activity = (ImeCellManActivity) context;
			// The list takes focus in touch mode first, and only if that works is input focus
			// requested 50 ms later.
			if (listView.requestFocusFromTouch()) {
				activity.getmHandler().postDelayed(new FocusRequestTask(this, activity), 50);
			}
		}
	}

	@Override
	public void onStateChange(BaseDownloadTask task, int state) {
		// Finished successful tasks for the current keyword are parsed, and only from their first
		// result string.
		if (state == 3 && task.isSuccess() && keyword.equals(task.getTag())) {
			CellSearchResult result = new CellSearchResult();
			if (result.parse(((NetworkTask) task).getResultStrings()[0])) {
				pageCache.put(keyword, new WeakReference(result));
				listView.post(new ShowResultTask(this, result));
			}
		}
	}

	@Override
	public void update() {
		loadKeyword(keyword);
	}
}
