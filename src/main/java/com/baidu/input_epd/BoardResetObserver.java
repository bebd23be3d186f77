package com.baidu.input_epd;

import com.baidu.input.pub.DataResetObserver;

/**
 * After all user data was reset, the service's board is rebuilt (through resetSysState) on its
 * own thread, so nothing built from the deleted files stays on screen.
 */
final class BoardResetObserver implements DataResetObserver {
	private final ImeService_EPD service;

	BoardResetObserver(ImeService_EPD service) {
		this.service = service;
	}

	@Override
	public void onDataReset() {
		// Runs on the thread that reports the reset; refresh rebuilds the board on the service's
		// own thread.
		this.service.refresh(true);
	}
}
