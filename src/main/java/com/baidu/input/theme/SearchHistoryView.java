/*
 * Builds a search drop-down that lists either saved search history or server suggestions for the
 * current keyword, and owns the list view, its footer and the history file. search looks up a
 * per-keyword cache of weak references in which the empty keyword maps to the history list. On a
 * miss it blanks the list and starts a network request. onStateChange parses the reply, caches it
 * and posts it to the list view for display. Clicking the footer clears and saves the history,
 * then re-runs the current search.
 */
package com.baidu.input.theme;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.DownloadStateListener;
import com.baidu.BaseDownloadTask;
import com.baidu.NetworkTask;
import com.baidu.input.network.TextResultHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input_epd.ImeThemeActivity;
import com.baidu.input_epd.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

public final class SearchHistoryView implements View.OnClickListener, DownloadStateListener {
    /**
     * The activity is held weakly and can be gone by the time the footer is clicked, so onClick
     * checks it for null.
     */
    private WeakReference activityRef = null;
    private String currentKeyword; // Current search term
    private SearchHistoryList history; // Search history.

    /**
     * Maps each keyword to a WeakReference of its SuggestionSource. A collected entry reads as a
     * miss and triggers a new request; the history entry survives because this view also holds
     * history strongly.
     */
    private HashMap suggestionCache;
    private String searchUrlPrefix; // Get search suggestions of URL prefix.

    private RelativeLayout rootView; // The root node of the layout.
    private ListView listView; // Submit box list view.
    private SearchCellBinder cellBinder; // Search items bound to the container.
    private SuggestionGridAdapter adapter; // List view adapter.

    private View footerView; // A view list footer to display the search history.
    private TextView footerText; // The text view in the footer.

    private SearchHistoryView(ImeThemeActivity activity, String fileName, String urlPrefix) {
        activityRef = new WeakReference(activity);
        searchUrlPrefix = urlPrefix;
        currentKeyword = ""; // Search term
        history = new SearchHistoryList(activity.getFileStreamPath(fileName));
        suggestionCache = new HashMap();
        suggestionCache.put(currentKeyword, new WeakReference(history));

        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.cell_store_list, null);
        rootView.setBackgroundResource(R.drawable.list_bkg_even);
        listView = (ListView) rootView.findViewById(R.id.list);
        ((RelativeLayout.LayoutParams) listView.getLayoutParams()).height = ViewGroup.LayoutParams.FILL_PARENT;
        listView.setSelector(android.R.color.transparent);
        footerView = LayoutInflater.from(activity).inflate(R.layout.cell_search_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.footer_text);
        footerText.setOnClickListener(this);
        listView.addFooterView(footerView);
        cellBinder = new SearchCellBinder(activity);
        adapter = new SuggestionGridAdapter(activity, cellBinder);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        // Bottom padding is 12 scaled by the app's system scale, e.g. 24 pixels at a scale of 2.
        listView.setPadding(0, 0, 0, (int) ((12) * AppState.sysScale));
    }

    /**
     * Build a topic search history.
     *
     * @param activity The theme activity.
     */
    public static SearchHistoryView createThemeSearch(ImeThemeActivity activity) {
        String urlPrefix = AppStrings.urls[57];
        return new SearchHistoryView(activity, "CELL_THEME_SEARCH_HISTORY", urlPrefix);
    }

    /**
     * Build a search history skin.
     *
     * @param activity The theme activity.
     */
    public static SearchHistoryView createSkinSearch(ImeThemeActivity activity) {
        String urlPrefix = AppStrings.urls[58];
        return new SearchHistoryView(activity, "CELL_SKIN_SEARCH_HISTORY", urlPrefix);
    }

    /**
     * Search the suggestion.
     */
    private void requestSuggestions() {
        NetworkTask task = new NetworkTask();
        String url = searchUrlPrefix + URLEncoder.encode(currentKeyword);
        task.setLinkHandler(new TextResultHandler(task, (byte) 70, url));
        task.setListener(this);
        // The keyword is stored as the task tag so onStateChange can drop replies for a keyword
        // the user has since changed.
        task.setTag(currentKeyword);
        task.launch(1);
    }

    /**
     * The search suggestion.
     *
     * @param source Search suggestion data source.
     */
    void showResults(SuggestionSource source) {
        cellBinder.setType(source.getType());
        // The footer, which clears history, shows only when the history itself is listed and is
        // non-empty.
        footerView.setVisibility(source == history && history.size() > 0 ? View.VISIBLE : View.GONE);
        // Replaces rather than appends to the list contents.
        adapter.addItems(source.getSuggestions(), false);
    }

    /**
     * Search.
     *
     * @param keyword Keyword
     */
    public void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            keyword = "";
        }
        // The empty keyword is re-run even when unchanged, so update redraws the history after it
        // changes; a repeated non-empty keyword is skipped and keeps its current results.
        if (!keyword.equals(currentKeyword) || keyword.equals("")) {
            currentKeyword = keyword;
            SuggestionSource results = null;
            WeakReference ref = (WeakReference) suggestionCache.get(keyword);
            if (ref != null) {
                results = (SuggestionSource) ref.get();
            }
            if (results == null) {
                // While waiting for the server, the list is blank and the footer hidden.
                footerView.setVisibility(View.GONE);
                adapter.addItems(null, false);
                // Gets the search results from the server.
                requestSuggestions();
            } else {
                showResults(results);
            }
        }
    }

    public void addHistory(String keyword) {
        // moveToFront ignores null or empty keywords and removes earlier copies first, so each
        // term appears once, newest first; the whole file is rewritten each time.
        history.moveToFront(keyword);
        history.save();
        update();
    }

    @Override
    public void onClick(View v) {
        ImeThemeActivity activity;
        // The list is cleared in memory and the empty list written over the file. update then
        // redraws, and since history is the empty-keyword source, an empty keyword now shows no
        // items and no footer.
        history.clear();
        history.save();
        update();
        activity = (ImeThemeActivity) activityRef.get();
        // The activity is asked to take input focus 50 ms later, through its handler, only if the
        // list view accepted focus from touch.
        if (activity != null && listView.requestFocusFromTouch()) {
            activity.getHandler().postDelayed(new RequestFocusRunnable(this, activity), 50L);
        }
    }

    @Override
    public void onStateChange(BaseDownloadTask task, int state) {
        // Only a successful task in state 3 whose tag still equals the current keyword is used;
        // replies for an older keyword are dropped.
        if (state == 3 && task.isSuccess()
                && currentKeyword.equals(task.getTag())) {
            JsonSuggestions result = new JsonSuggestions();
            String jsonString = ((NetworkTask) task).getResultStrings()[0];
            if (result.parse(jsonString)) {
                // Cached under currentKeyword, which equals the task's tag here, then posted
                // through the list view so showResults runs on the UI thread.
                suggestionCache.put(currentKeyword, new WeakReference(result));
                listView.post(new ShowSuggestionsRunnable(this, result));
            }
        }
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public void update() {
        // Re-runs the search for the current keyword; search decides whether that changes
        // anything.
        search(currentKeyword);
    }
}
