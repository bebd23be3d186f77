/*
 * Applies a download task's state to the row's button after scheduleStateUpdate posts it to the
 * view's queue. Mode 2 copies the task's progress onto the button. Mode 3 reports a network error
 * only when the task did not succeed, and other modes do nothing.
 */
package com.baidu.input.ime.inputtype;

import com.baidu.BaseDownloadTask;
import com.baidu.input.layout.widget.DownloadButton;

/**
 * 更新进度条
 */
class ProgressUpdateTask implements Runnable {
    final InputTypeRow row;
    private BaseDownloadTask task;
    private int mode;

    /**
     * @param task to be processed
     * @param mode to change
     */
    ProgressUpdateTask(InputTypeRow row, BaseDownloadTask task, int mode) {
        this.row = row;
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void run() {
        DownloadButton btn = (DownloadButton) row.actionButton;
        switch (mode) {
            case 2:
                // Rows without a download button have a null actionButton, so their progress is
                // skipped.
                if (btn != null) {
                    btn.setProgress(task.getProgress());
                }
                break;

            case 3:
                if (!task.isSuccess()) {
                    row.mHandler.sendEmptyMessage(1);
                }
                break;

            default:
                break;
        }
    }
}
