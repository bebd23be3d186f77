/*
 * Runs sync steps for a SynNetWorkCiKuPref by msg.what: 1 refreshes the last sync display, 2 shows
 * progress, cancels the current request, checks the cache files and starts a CiKuParser connection
 * using the value from getEncrptBduss, and 3 processes the download.
 */
package com.baidu.input.pref;

import android.os.Handler;
import android.os.Message;

import com.baidu.input.network.CiKuParser;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

class SyncCiKuHandler extends Handler {
final SynNetWorkCiKuPref pref;
	SyncCiKuHandler(SynNetWorkCiKuPref pref) { this.pref = pref; }
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			pref.refreshLastSync();
			break;
		case 2:
			pref.buildProgress((byte)31, AppStrings.strings[83]);
			// The old request is cancelled before a new handler is stored in linkHandler.
			pref.cancelRequest();
			pref.checkCacheFiles();
			String encrptBduss = AppState.accountManager.getEncrptBduss();

			pref.linkHandler = new CiKuParser(pref.self, encrptBduss, (byte)22, pref.cachePath);
			pref.linkHandler.connect();
			break;
		case 3:
			pref.processDownload();
			break;
		}
	}
}
