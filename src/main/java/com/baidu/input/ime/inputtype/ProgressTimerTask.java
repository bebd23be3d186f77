/*
 * Advances the row's simulated progress on each Timer tick, which startProgress schedules every 63
 * ms.
 */
package com.baidu.input.ime.inputtype;

import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input_epd.ImeInputChooserActivity;

import java.util.TimerTask;

/**
 * 进度条监听器(由于没有与实际下载联动，所以此处伪装)
 *
 */
class ProgressTimerTask extends TimerTask {
    final InputTypeRow row;
    ProgressTimerTask(InputTypeRow row) {
        super();
        this.row = row;
    }

    @Override
    public void run() {
        // Reaching 100 ends the run: the timer is cancelled and cleared, the counter is reset, and
        // the chooser view is refreshed.
        if (row.progress >= 100) {
            if (row.progressTimer != null) {
                row.progressTimer.cancel();
                row.progressTimer = null;
            }
            row.progress = 0;

            ((ImeInputChooserActivity) row.mContext).refreshView(1);
            return;
        }

        // 随机增加进度
        row.progress += (int) (10 * Math.random());
        // Each tick adds 0 to 9 and is capped at 100, so a run needs at least 12 ticks, about 0.75
        // s, to finish.
        row.progress = Math.min(row.progress, 100);
        ((DownloadButton) row.actionButton).setProgress(row.progress);
    }
}
