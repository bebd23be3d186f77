/*
 * Builds the intent that opens the update activity for a download, and starts DailyStatTask
 * connections with a given or fixed reason byte.
 */
package com.baidu.input.plugin;

import android.content.Context;
import android.content.Intent;

import com.baidu.input.network.DailyStatTask;
import com.baidu.input_epd.ImeUpdateActivity;

public class PINetWork {

	/**
	 * 获得下载程式入口
	 * 
	 * @param context
	 * @param dlink
	 * @param fileName
	 * @param updateType
	 * @return Intent
	 */
	public static Intent getImeUpdateActivityDownloadIntent(Context context,
			String dlink, String fileName, byte updateType) {
		Intent intent = new Intent();
		intent.putExtra("type", updateType);
		intent.putExtra("dlink", dlink);
		intent.putExtra("name", fileName);
		intent.putExtra("exhibit", true);
		// Extras use the keys type, dlink, name and exhibit; the update activity has to read the
		// same keys.
		intent.setClass(context, ImeUpdateActivity.class);
		return intent;
	}

	/**
	 * DO CHECK
	 */
	public static void wifiCheck_WEIXIN() {
		// Same as wifiCheck((byte) 3).
		DailyStatTask wiTask = new DailyStatTask((byte) 3);
		wiTask.connect();
	}

	/**
	 * DO CHECK
	 */
	public static void wifiCheck(byte reason) {
		DailyStatTask wiTask = new DailyStatTask(reason);
		wiTask.connect();
	}

}
