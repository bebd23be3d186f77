/*
 * Runnable that displays parsed search suggestions on the list's thread by handing them to
 * SearchHistoryPage.showSource.
 */
package com.baidu;

class ShowResultTask implements Runnable {

    final SearchHistoryPage page;
    final CellSearchResult result;

    ShowResultTask(SearchHistoryPage page, CellSearchResult result) {
        super();
        this.page = page;
        this.result = result;
    }

    @Override
    public void run() {
        page.showSource(result);
    }

}
