/*
 * Displays one category or search result as a paged list fetched from the network. The constructor
 * builds the list, the error views and a footer with a load button and a progress spinner. update
 * requests page 1 the first time it runs, and the footer button asks for the next page. toUI hands
 * each response to CellListUpdater on the handler's thread, which fills rows and advances
 * currentPage. The loader field doubles as an in-flight flag, so only one page request runs at a
 * time.
 */
package com.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.network.INetListener;
import com.baidu.input.network.TextResultHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.ImeCellManActivity;
import com.baidu.input_epd.R;

public final class CellListPage implements DialogInterface.OnClickListener, View.OnClickListener, INetListener, CellPage {

    CellListItem cell;

    private View rootView;

    View progressView;

    View loadButton;

    ListView listView;

    View footerView;

    GridAdapter adapter;

    TextView errorHint;

    TextView errorButton;

    /**
     * Number of the last page shown. 0 means nothing has loaded yet, and it selects inline error
     * views instead of an alert dialog.
     */
    int currentPage;

    private Handler mHandler = new Handler();

    /**
     * Non-null while a page request is pending; toUI clears it.
     */
    private TextResultHandler loader;

    /**
     * Messages from the activity; entries 3 and 16 are passed to alertError when a later page
     * fails.
     */
    String[] assetMessages;

    public CellListPage(Context context, CellListItem cell) {
        assetMessages = ImeCellManActivity.getAssetMessage();
        currentPage = 0;
        this.cell = cell;
        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.cell_store_list, null);
        errorButton = (TextView) layout.findViewById(R.id.err_button);
        errorButton.setOnClickListener(this);
        errorButton.setVisibility(View.GONE);
        errorHint = (TextView) layout.findViewById(R.id.err_hint);
        errorHint.setVisibility(View.GONE);
        listView = (ListView) layout.findViewById(R.id.list);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        // The footer is inflated into a throwaway FrameLayout so its layout params resolve. It is
        // added before setAdapter, which older ListView versions require.
        View footer = LayoutInflater.from(context).inflate(R.layout.cell_list_footer, new FrameLayout(context));
        footerView = footer.findViewById(R.id.footer);
        progressView = footerView.findViewById(R.id.progress);
        progressView.setVisibility(View.INVISIBLE);
        loadButton = footerView.findViewById(R.id.button);
        loadButton.setOnClickListener(this);
        listView.addFooterView(footer);
        // The renderer highlights the category's search name inside item text.
        adapter = new GridAdapter(context, new CellListRenderer(context, cell.getSearchName()));
        listView.setAdapter(adapter);
        rootView = layout;
    }

    /**
     * Does nothing while another request is pending. The URL is the category checksum with a page
     * parameter: a checksum ending in "&cateid=7" asks for "...&cateid=7&page=2".
     */
    private void loadPage(int page) {
        if (loader == null) {
            errorButton.setVisibility(View.GONE);
            errorHint.setVisibility(View.GONE);
            loadButton.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
            String url = cell.checksum + "&page=" + String.valueOf(page);
            loader = new TextResultHandler(this, (byte) 70, url);
            loader.connect();
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public CellListItem getCategory() {
        return cell;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (loader != null) {
            loader.cancelRunnable(true);
        }
    }

    @Override
    public void onClick(View v) {
        Context context = rootView.getContext();
        DeviceInfo.changeAP(context);
        DeviceInfo.isOnline(context);
        if (AppState.netStat <= 0) {
            if (currentPage == 0) {
                errorButton.setVisibility(View.VISIBLE);
                errorHint.setVisibility(View.VISIBLE);
                errorHint.setText(R.string.plugin_net_error);
            } else {
                ImeCellManActivity.alertError(assetMessages[3], assetMessages[16]);
            }
            return;
        }
        loadPage(currentPage + 1);
    }

    @Override
    public void toUI(int errCode, String[] contents) {
        loader = null;
        mHandler.post(new CellListUpdater(this, contents));
    }

    @Override
    public void update() {
        if (currentPage == 0) {
            loadPage(1);
        }
        adapter.refreshItemInfo();
        int count = adapter.getCount();
        int cacheColor = count % 2 == 0 ? R.color.list_even : R.color.list_odd;
        int res = listView.getResources().getColor(cacheColor);
        listView.setBackgroundColor(res);
        listView.setCacheColorHint(res);
    }
}
