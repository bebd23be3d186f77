/*
 * Runnable that opens the record at a saved list position in the activity's detail view, looking
 * it up from the adapter's center when it runs.
 */
package com.baidu;

import com.baidu.input_epd.ImeNotiCenterActivity;

class ShowDetailTask implements Runnable {
    final int position;
    final NotiListAdapter adapter;

    ShowDetailTask(NotiListAdapter notiListAdapter, int position) {
        this.adapter = notiListAdapter;
        this.position = position;
    }

    @Override
    public void run() {
        ((ImeNotiCenterActivity) adapter.mContext).showDetail(adapter.data.getItem(position));
    }
}
