/*
 * Handles both buttons of the uninstall confirmation: the positive button (-1, BUTTON_POSITIVE)
 * shows the progress dialog and starts the adapter's background thread, and any other button
 * dismisses the dialog.
 */
package com.baidu.input.layout.store.plugin;

import android.content.DialogInterface;

import com.baidu.input_epd.R;

class UninstallConfirmListener implements DialogInterface.OnClickListener {
    final PluginUninstallAdapter adapter;

    UninstallConfirmListener(PluginUninstallAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == -1) {
            this.adapter.showProgress(this.adapter.mContext.getString(R.string.plugin_uninstall_doing));
            new Thread(this.adapter).start();
        }
        else
        	this.adapter.uninstallDialog.dismiss();
    }
}
