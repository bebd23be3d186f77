package com.baidu.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands new wifi scan results to the collector.
 */
class WifiResultReceiver extends BroadcastReceiver {
	final LocationCollector owner;

	WifiResultReceiver(LocationCollector collector) {
		owner = collector;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Scan results are ignored once the collector is stopped or has no WifiManager.
		if (owner.wifiManager != null && !owner.stopped) {
			owner.setWifiList(owner.wifiManager.getScanResults());
		}
	}
}
