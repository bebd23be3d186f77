/*
 * Runnable that DownloadController posts on the bound view to show one task state on the package's
 * DownloadButton. State 3 resets the button from the package's type and shows a toast if the task
 * failed; any other state copies the task's progress.
 */
package com.baidu;

import android.widget.Toast;

import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input_epd.R;

class StateUpdateTask implements Runnable {
    final DownloadController outer;
    private BaseDownloadTask task;
    private int state;

    StateUpdateTask(DownloadController conn, BaseDownloadTask dt, int s) {
        super();
        outer=conn;
        task=dt;
        state=s;
    }

    @Override
    public void run() {
        // The tag must be the EmojiPackage set by setRes or bindItem. The button is null when no
        // view currently holds the package.
        EmojiPackage emoji = (EmojiPackage) task.getTag();
        DownloadButton button = (DownloadButton) emoji.userData;
        switch (state) {
            case 3:
                if (button != null) {
                    emoji.updateType();
                    button.setState(emoji.type == 3 ? 1 : 0);
                }
                // The failure toast appears even when no button is bound.
                if (!task.isSuccess()) {
                    Toast
                            .makeText(
                                    outer.mContext,
                                    emoji.name
                                            + outer.mContext.getResources()
                                                    .getString(
                                                            R.string.download_fail),
                                    Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                if (button != null) {
                    button.setProgress(task.getProgress());
                }
        }
    }

}
