/*
 * Updates the plugin uninstall list on messages: what 0 removes the selected row, 1 adds the
 * installed plugins, 2 shows the failure message. Nothing happens while pluginAdapter is null.
 */
package com.baidu.input_epd;

import android.os.Handler;
import android.os.Message;

class UninstallHandler extends Handler {
    final ImePluginUninstallActivity activity;

    UninstallHandler(ImePluginUninstallActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        if(this.activity.pluginAdapter != null) {
            switch (msg.what) {

                case 0:
                    if (this.activity.pluginList != null && this.activity.pluginItems != null) {
                        // The selection must be a valid index, with -1 meaning none; after removal
                        // the list redraws, row backgrounds are reapplied and the selection resets
                        // to -1, so a repeat message removes nothing.
                        int position = this.activity.pluginAdapter.getSelectedPosition();
                        if (position != -1 && position < this.activity.pluginItems.size()) {
                            this.activity.pluginItems.remove(position);
                            this.activity.pluginAdapter.notifyDataSetChanged();
                            this.activity.applyRowBackground();
                            this.activity.pluginAdapter.setSelectedPosition(-1);
                        }
                    }

                    break;
                case 1:
                    if (this.activity.pluginList != null && this.activity.pluginItems != null && this.activity.installedPlugins != null && this.activity.installedPlugins.size() > 0) {
                        // Installed plugins are appended to the current items.
                        this.activity.pluginItems.addAll(this.activity.installedPlugins);
                        this.activity.pluginAdapter.notifyDataSetChanged();
                        this.activity.applyRowBackground();
                    }

                    // The empty message appears when the list is still null or empty, including
                    // when no installed plugins were found.
                    if(this.activity.pluginItems == null || this.activity.pluginItems.size() == 0) {
                        this.activity.pluginAdapter.showMessage(activity.getString(R.string.plugin_no_app));
                    }

                    break;
                case 2:
                    this.activity.pluginAdapter.showMessage(this.activity.getString(R.string.plugin_uninstall_fail));
                    break;
            }
        }

    }
}
