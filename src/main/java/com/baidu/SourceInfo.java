package com.baidu;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.baidu.util.Base64Encoder;

/**
 * The "mc" part of AppState.deviceInfo: the device's Wi-Fi MAC address, encoded like the other
 * encoded parts (ua, uc, cuid). Null when the address can't be read.
 */
public final class SourceInfo {

	public static final String getMcValue(Context context) {
		// WIFI_SERVICE is taken from the application context rather than the caller's.
		WifiManager wm = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
		String mac = info != null ? info.getMacAddress() : null;
		// An empty address is treated like a missing one.
		if (mac == null || mac.length() == 0) {
			return null;
		}
		return Base64Encoder.B64Encode(mac, "UTF-8");
	}
}
