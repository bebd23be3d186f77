/*
 * Runs a server exchange for the core's cell data. With AppState.netStat positive it reads both
 * versions from the core and sends request 31; a "T" reply starts a FileUploadHandler whose
 * completion (32) sets state 28, any other reply sets state 29 with the server message. run turns
 * 28 into a success alert that clears type-12 items from the shared queue and 29 into an alert
 * with that message, passing other states to the base class. Offline, an alert shows at once.
 */
package com.baidu;

import android.content.Context;

import com.baidu.input.network.FileUploadHandler;
import com.baidu.input.network.ServerRequestHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.R;

public class CellUpdateDialog extends UpdateDialogBase {

	private int sysVersion;
	private int cellVersion;

	public CellUpdateDialog(Context context) {
		super(context);
		sysVersion = cellVersion = 0;
		DeviceInfo.isOnline(context);
		if (AppState.netStat > 0) {
			startCellRequest();
		} else {
			state = 1;
			buildAlert((byte) 51, texts[57], 0, 0,
					R.string.bt_confirm);
		}
	}

	private void startCellRequest() {
		cellVersion = AppState.core.PlCellGetVer(1);
		sysVersion = AppState.core.PlCellGetSysVER();
		state = 41;
		buildProgress((byte) 51, AppStrings.getText((byte) 21));
		linkHandler = new ServerRequestHandler(this,
				(byte) 31, cellVersion, sysVersion);
		linkHandler.connect();
	}
	
	@Override
	protected final void handleResult(int what, String[] result) {
		switch (what) {
		case 31:
			if (result[0].equals("T")) {
				linkHandler = new FileUploadHandler(this,
						cellVersion, sysVersion);
				linkHandler.connect();
			} else {
				state = 29;
				message = result[1];
			}
			break;
		case 32:
			state = 28;
			break;
		}
	}

	@Override
	public void run() {
		if (!active) {
			return;
		}
		switch (state) {
		case 28:
			dismissProgress(true);
			state = 1;
			buildAlert((byte) 51, context
					.getString(R.string.cloud_sync_success), 0, 0,
					R.string.bt_confirm);
			// The queue is created and loaded from disk when absent, so the removal below has one.
			if (AppState.sharedQueue == null) {
				AppState.sharedQueue = new NotificationCenter(context
						.getApplicationContext());
				AppState.sharedQueue.loadFromDisk();
			}
			AppState.sharedQueue
					.removeMatching(12, 0,
							null);
			return;
		case 29:
			dismissProgress(true);
			state = 1;
			buildAlert((byte) 51, message, 0, 0, R.string.bt_confirm);
			return;
		default:
			super.run();
		}
	}
}
