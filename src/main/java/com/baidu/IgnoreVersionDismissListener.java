/*
 * When the update dialog closes with its checkbox ticked, stores the notification's version under
 * the silent-download ignore key. The dialog, item and preferences come from
 * createForceUpdateDialog.
 */
package com.baidu;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.baidu.input.layout.widget.UpdateDialog;

final class IgnoreVersionDismissListener implements
        DialogInterface.OnDismissListener {

    final UpdateDialog dialog;
    final CachedResource notiInfo;
    final SharedPreferences preferences;

    IgnoreVersionDismissListener(UpdateDialog dialog,
                                 CachedResource notiInfo, SharedPreferences preferences) {
        this.dialog = dialog;
        this.notiInfo = notiInfo;
        this.preferences = preferences;
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        // Runs on every dismissal; no item, or a version of 0 or below, stores nothing.
        if (dialog.isChecked() && notiInfo != null && notiInfo.version > 0) {
            preferences.edit()
                    .putInt("ignore_version_for_silent_download",
                            notiInfo.version).commit();
        }
    }

}
