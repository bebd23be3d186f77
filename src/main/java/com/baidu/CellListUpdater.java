/*
 * Applies one page of server results to a CellListPage, run through the page's handler. It
 * restores the footer and parses the first response string. On failure it shows the inline error
 * for page 0 or an alert for later pages. On success it hides the footer on the last page, adds
 * the rows, records the page number and tints the list by row-count parity.
 */
package com.baidu;

import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.input_epd.ImeCellManActivity;
import com.baidu.input_epd.R;

class CellListUpdater implements Runnable {
    final CellListPage page;

    private String[] messages;

    public CellListUpdater(CellListPage c, String[] arr) {
        page = c;
        messages = arr;
    }

    @Override
    public void run() {
        page.loadButton.setVisibility(View.VISIBLE);
        page.progressView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) page.listView.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        CellPageParser pageInfo = new CellPageParser(page.cell);
        // A null or empty response counts as a failed parse.
        if (messages == null || messages.length == 0 || !pageInfo.parse(messages[0])) {
            if (page.currentPage == 0) {
                page.footerView.setVisibility(View.GONE);
                page.errorButton.setVisibility(View.VISIBLE);
                page.errorHint.setVisibility(View.VISIBLE);
                page.errorHint.setText(R.string.plugin_net_error);
            } else {
                ImeCellManActivity.alertError(page.assetMessages[3], page.assetMessages[16]);
            }
            return;
        } else {
            // A type 3 item with no cells and no categories on its first page shows a no-results
            // hint instead of the list.
            if (page.cell.type == 3 && page.currentPage == 0
                    && (pageInfo.cells == null || pageInfo.cells.length == 0)
                    && (pageInfo.categories == null || pageInfo.categories.length == 0)) {
                page.listView.setVisibility(View.GONE);
                page.errorHint.setVisibility(View.VISIBLE);
                page.errorHint.setText(R.string.search_no_result);
                return;
            }
            // Current 3 of total 3, for example, hides the load-more footer.
            page.footerView.setVisibility(pageInfo.currentPageNo == pageInfo.totalPages ? View.GONE : View.VISIBLE);
            // Cells are passed with a flag that is false only for page 1; categories always get
            // true.
            page.adapter.setItems(pageInfo.cells, pageInfo.currentPageNo != 1);
            page.adapter.setItems(pageInfo.categories, true);
            page.adapter.refreshItemInfo();
            page.currentPage = pageInfo.currentPageNo;
            int resId = page.adapter.getCount() % 2 == 0 ? R.color.list_even : R.color.list_odd;
            int res = page.listView.getResources().getColor(resId);
            page.listView.setBackgroundColor(res);
            page.listView.setCacheColorHint(res);
        }

    }
}
