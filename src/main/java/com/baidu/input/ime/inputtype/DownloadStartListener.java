/*
 * Resumes a download after a view change: on notification it shows the row's download button in
 * state 2 at 0% and sends request 89 with the row as its listener, so the reply lands in the row's
 * toUI; idle notifications do nothing.
 */
package com.baidu.input.ime.inputtype;

import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.network.ServerRequestHandler;
import com.baidu.input_epd.ViewChangeListener;

class DownloadStartListener implements ViewChangeListener {
    final InputTypeRow row;

    DownloadStartListener(InputTypeRow row) {
        super();
        this.row = row;
    }

    @Override
    public void onViewChanged(byte id) {
        ((DownloadButton) row.actionButton).setState(2);
        ((DownloadButton) row.actionButton).setProgress(0);
        new ServerRequestHandler(row, (byte) 89, 0, 0)
                .connect();
    }

    @Override
    public void onViewIdle(byte id) {
    }
}
