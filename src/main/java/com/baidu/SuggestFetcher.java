/*
 * Debounces typed queries into suggestion requests and stores the answer in AppState.suggestText,
 * with AppState.suggestStatus at 0 with no query, 1 while waiting, 2 with a result and -1 on
 * failure or a filtered word. onQueryChanged records the query and posts run after 250 ms; run
 * starts the request only once the query stayed the same over one delay, and toUI takes the
 * answer, resending at once if the query changed in flight.
 */
package com.baidu;

import android.content.Context;
import android.os.Handler;

import com.baidu.input.network.INetListener;
import com.baidu.input.network.PinyinQueryHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeService_EPD;

public final class SuggestFetcher implements INetListener, Runnable {
    private String pendingQuery;
    private InputController callback;
    private PinyinQueryHandler requester;
    private String lastQuery;
    private String[] filterWords;
    private boolean needsFetch;
    private boolean scheduled;
    public boolean refreshPending = false;
    private Handler handler = new Handler();

    public SuggestFetcher(Context context, InputController controller) {
        this.callback = controller;
        this.needsFetch = false;
        this.scheduled = false;
        this.requester = new PinyinQueryHandler(this);
    }

    public final void onQueryChanged(String query, String[] filters) {
        this.pendingQuery = query;
        if (query == null) {
            this.needsFetch = false;
            this.lastQuery = null;
            AppState.suggestStatus = 0;
            return;
        }
        if (this.lastQuery == null) {
            this.needsFetch = true;
        } else {
            if (this.lastQuery.length() != this.pendingQuery.length()) {
                this.needsFetch = true;
            } else {
                if (this.pendingQuery.equals(this.lastQuery)) {
                    // Same query as last time: no new fetch; the hint is posted unless the current
                    // suggestion equals a filter word, which also sets the status to -1.
                    if (AppState.suggestText != null && !matchesFilter(AppState.suggestText.value, filters)) {
                        this.callback.postPinyinHint();
                    }
                    if (AppState.suggestStatus == 2) {
                        ImeService_EPD.stats.cloudSuggestCount++;
                        return;
                    }
                    return;
                }
                this.needsFetch = true;
            }
        }
        AppState.suggestStatus = 1;
        this.filterWords = filters;
        if (AppState.suggestText == null) {
            AppState.suggestText = new CoreString();
        }
        // -17 marks the text as pending; toUI sets -18 once it holds a result.
        AppState.suggestText.index = -17;
        // While a run is posted or a request is busy nothing new is posted; the changed
        // pendingQuery is picked up by run or by toUI.
        if (!this.scheduled && !this.requester.isBusy()) {
            this.lastQuery = this.pendingQuery;
            this.scheduled = true;
            this.handler.postDelayed(this, 250L);
        }
    }

    public final void reset() {
        this.needsFetch = false;
        this.pendingQuery = null;
        this.lastQuery = null;
        if (this.requester != null) {
            this.requester.clearBusy();
        }
    }

    @Override
    public final void run() {
        this.scheduled = false;
        if (this.needsFetch) {
            // Example: "ni" is posted, then "nih" is typed within 250 ms; run sees the change,
            // posts again with "nih", and the next run sends it.
            if (this.lastQuery == null || !this.lastQuery.equals(this.pendingQuery)) {
                this.lastQuery = this.pendingQuery;
                this.scheduled = true;
                this.handler.postDelayed(this, 250L);
            } else {
                this.needsFetch = false;
                this.requester.startQuery(this.lastQuery);
            }
        } else if (this.refreshPending) {
            this.refreshPending = false;
            this.callback.refreshListState();
        }
    }

    @Override
    public final void toUI(int resultCode, String[] result) {
        this.requester.clearBusy();
        if (this.pendingQuery != null) {
            boolean fallback = true;
            if (result == null) {
                AppState.suggestStatus = -1;
            } else if (result.length == 3 && result[0].equals("T") && this.pendingQuery != null && result[1].equals(this.pendingQuery)) {
                matchesFilter(result[2], this.filterWords);
                if (AppState.suggestStatus > 0) {
                    if (AppState.suggestText == null) {
                        AppState.suggestText = new CoreString();
                    }
                    AppState.suggestText.value = result[2];
                    AppState.suggestText.index = -18;
                    if (AppState.suggestStatus == 1) {
                        ImeService_EPD.stats.cloudSuggestCount++;
                    }
                    AppState.suggestStatus = 2;
                }
                fallback = false;
            }
            // A failed or stale answer while needsFetch is still set means the query changed in
            // flight, so the pending query is sent at once, without the delay.
            if (!fallback || !this.needsFetch) {
                this.callback.postPinyinHint();
                DeviceInfo.uploadIfNewDay((byte) 1, (short) 1848);
                return;
            }
            this.needsFetch = false;
            this.lastQuery = this.pendingQuery;
            this.requester.startQuery(this.lastQuery);
        }
    }

    public static final boolean isLevelAllowed(int level, int value) {
        // Example: level 1 with value 2 is false, level 2 with value 1 is true, and any other
        // level allows every value.
        switch (level) {
            case 1:
                return value >= 3;
            case 2:
                return value >= 1;
            default:
                return true;
        }
    }

    private final boolean matchesFilter(String candidate, String[] filters) {
        if (candidate == null || filters == null) {
            return false;
        }
        int index = 0;
        // Stops at the first null entry; each filter is lowercased before comparing, the candidate
        // is not.
        while (index < filters.length && filters[index] != null) {
            if (candidate.equals(filters[index].toLowerCase())) {
                AppState.suggestStatus = -1;
                return true;
            }
            index++;
        }
        return false;
    }

    public static final boolean checkNetwork(Context context, int netMode) {
        // netMode 1 calls isOnline, ignoring its result, before netStat is read, and changeAP only
        // after every check passes; with yunShuRu 1 only netStat 3 passes.
        if (netMode == 0 || netMode > 40) {
            return false;
        }
        if (netMode == 1) {
            DeviceInfo.isOnline(context);
        }
        if (AppState.netStat == 0) {
            return false;
        }
        if (PrefConfig.yunShuRu == 1 && AppState.netStat != 3) {
            return false;
        }
        if (netMode == 1) {
            DeviceInfo.changeAP(context);
        }
        return true;
    }
}
