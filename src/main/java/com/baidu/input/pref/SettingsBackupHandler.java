/*
 * Runs the steps of a settings backup on the handler's thread for a SettingsBackupPref, reading
 * and replacing that preference's fields directly. Message 1 shows progress and starts a
 * ConfigUpdateHandler exchange with the server. Message 2 builds the upload payload from the
 * preference's two JSON configs and starts an UploadTask, or cancels when the payload is missing
 * or empty. Message 3 refreshes the summary, shows the completion toast and clears the manager's
 * static enabled flag. Message 0 and any other code only refresh the summary.
 */
package com.baidu.input.pref;

import android.os.Handler;
import android.os.Message;

import com.baidu.input.network.ConfigUpdateHandler;
import com.baidu.input.network.UploadTask;
import com.baidu.input.pub.AppStrings;

import java.util.HashMap;

import org.json.JSONObject;

class SettingsBackupHandler extends Handler {
	final SettingsBackupPref pref;

	SettingsBackupHandler(SettingsBackupPref pref) {
		this.pref = pref;
	}

	@Override
	public void handleMessage(Message mes) {
		switch (mes.what) {
		case 0: // deal with the event observed
			pref.updateSummary();
			break;
		case 1: // send backup request to the server
			pref.buildProgress(pref.prefTitle, AppStrings.messages[95]);
			pref.linkHandler = new ConfigUpdateHandler(pref.mContext, pref,
					(byte) 0);
			pref.linkHandler.connect();
			break;
		case 2: // generate upload payload
			// Null configs mean a fresh backup, so empty objects are passed to the payload builder
			// instead.
			if (pref.androidConfig == null) {
				pref.androidConfig = new JSONObject();
			}
			if (pref.pubConfig == null) {
				pref.pubConfig = new JSONObject();
			}
			HashMap backupContent = null;
			if (pref.accountHelper != null) {
				backupContent = pref.accountHelper.buildUploadPayload(
						pref.mContext, pref.androidConfig, pref.pubConfig);
			}
			if (backupContent != null && backupContent.size() > 0) {
				pref.linkHandler = new UploadTask(pref, backupContent);
				pref.linkHandler.connect();
			} else {
				pref.cancelRequest();
			}
			break;
		case 3: // backup is done
			pref.updateSummary();
			pref.showToast(AppStrings.messages[101]);
			SettingsBackupManager.enabled = false;
			break;
		default:
			pref.updateSummary();
			break;
		}
	}
}
