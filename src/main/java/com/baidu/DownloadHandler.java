/*
 * Runs a CellListItem's download and shows its state on the DownloadButton kept in the item's
 * userData. startDownload works as a toggle: an existing task under key 3 is cancelled and the
 * button is reset, otherwise a progress-0 message is posted, the local path is derived and a task
 * is created with this handler as its listener. onStateChange turns task state changes into
 * messages on this handler, so button updates run on the handler's thread.
 */
package com.baidu;

import android.os.Handler;
import android.os.Message;

import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;

class DownloadHandler extends Handler implements DownloadStateListener {
	static final int
		MSG_DOWNLOAD_DONE       = 101,
		MSG_DOWNLOAD_START      = 102,
		MSG_DOWNLOAD_PROGRESS   = 103;

	public void startDownload(CellListItem task) {
		if (task != null) {
			if (task.getTask((byte) 3) != null) {
				// Clears this item's pending messages first, so a queued progress update cannot
				// overwrite the reset.
				removeCallbacksAndMessages(task);
				task.cancelTask((byte) 3);
				sendMessage(obtainMessage((task.state == 3) ? 
						MSG_DOWNLOAD_DONE : MSG_DOWNLOAD_START, task));
			} else {
				sendMessage(obtainMessage(MSG_DOWNLOAD_PROGRESS, 0, 0, task));
				// Local file is the cache directory, the MD5 hex of checksum, then a fixed suffix,
				// so the same checksum always maps to the same file.
				task.path = AppState.sysCachePath
						+ new String(DeviceInfo.md5Hex(task.checksum))
						+ AppStrings.ati[8];
				task.getOrCreateTask((byte) 3, this);
			}
		}
	}

	@Override
	public void handleMessage(Message msg) {
		CellListItem task = (CellListItem) msg.obj;
		DownloadButton btn = (DownloadButton) task.userData;
		// Skips the update if the button is gone or now shows another item.
		if ((btn == null) || (btn.getTag() != task)) return;
		switch (msg.what) {
		case MSG_DOWNLOAD_DONE:
			btn.setState(1);
			// The shared queue is created and loaded from disk lazily, on the first completed
			// download.
			if (AppState.sharedQueue == null) {
				AppState.sharedQueue = new NotificationCenter(btn.getContext());
				AppState.sharedQueue.loadFromDisk();
			}
			// Removes entries in the shared queue that match this item's id, under both codes.
			AppState.sharedQueue.removeMatching(9, 0, String.valueOf(task.id));
			AppState.sharedQueue.removeMatching(17, 0, String.valueOf(task.id));
			break;
		case MSG_DOWNLOAD_START:
			btn.setState(0);
			break;
		case MSG_DOWNLOAD_PROGRESS:
			btn.setState(2);
			btn.setProgress(msg.arg1);
			break;
		}
	}

	@Override
	public void onStateChange(BaseDownloadTask task, int newState) {
		CellListItem task6 = (CellListItem) task.getTag();
		Message msg = null;
		if (task6 != null) {
			switch (newState) {
			// State 2 reports progress; state 3 means finished, counted as success only if the
			// task succeeded and the cell also installs.
			case 2:
				msg = obtainMessage(MSG_DOWNLOAD_PROGRESS, task.getProgress(), 0, task6);
				break;
			case 3:
				task.setSuccess(task.isSuccess() && task6.isDownloaded());
				msg = obtainMessage(task.isSuccess() ? MSG_DOWNLOAD_DONE
				                                    : MSG_DOWNLOAD_START, task6);
				break;
			}
		}
		if (msg != null) sendMessage(msg);
	}
}
