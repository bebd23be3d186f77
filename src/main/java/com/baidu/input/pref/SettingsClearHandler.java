/*
 * On any message, shows a toast, deletes the backup through the preference's account helper if
 * there is one, and re-enables SettingsBackupManager.
 */
package com.baidu.input.pref;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.input.pub.AppStrings;

class SettingsClearHandler extends Handler {
final SettingsClearPref pref;
	SettingsClearHandler(SettingsClearPref pref) { this.pref = pref; }
	public void handleMessage(Message msg) {
		Toast.makeText(pref.mContext, AppStrings.strings[103], Toast.LENGTH_SHORT).show();
		if(pref.accountHelper != null)
			pref.accountHelper.deleteBackup();
		SettingsBackupManager.enabled = true;
	}
}
