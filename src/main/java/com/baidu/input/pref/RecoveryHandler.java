/*
 * Runs settings recovery steps for a SettingsRecoveryPref on the handler's thread, chosen by
 * msg.what: 1 shows progress and starts a ConfigUpdateHandler connection, 2 restores from the
 * backup and reports success or failure, 3 and 4 show messages, and 3 also disables
 * SettingsBackupManager. Other codes do nothing.
 */
package com.baidu.input.pref;

import android.os.Handler;
import android.os.Message;

import com.baidu.input.network.ConfigUpdateHandler;
import com.baidu.input.pub.AppStrings;

class RecoveryHandler extends Handler {
final SettingsRecoveryPref pref;
	RecoveryHandler(SettingsRecoveryPref pref) { this.pref = pref; }
	public void handleMessage(final Message msg) {
		switch(msg.what) {
		case 1:
			pref.buildProgress(pref.prefTitle, AppStrings.strings[96]);
			pref.linkHandler = new ConfigUpdateHandler(pref.mContext, pref, (byte)1);
			pref.linkHandler.connect();
			break;
		case 2:
			if(pref.accountHelper != null) {
				if(pref.accountHelper.restoreFromBackup(pref.mContext))
					pref.finishRecovery(true);
				else
					pref.finishRecovery(false);
			}
			break;
		case 3:
			pref.showToast(AppStrings.strings[102]);
			SettingsBackupManager.enabled = false;
			break;
		case 4:
			pref.showToast(AppStrings.strings[105]);
		}
	}
}
