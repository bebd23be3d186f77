/*
 * Clears a PluginInstallController's pending association when its install dialog is dismissed, so
 * a later showInstallDialog returns early until tryAssociatePlugin sets the fields again.
 */
package com.baidu.input.layout.store.plugin;

import android.content.DialogInterface;

class PluginDismissResetListener implements DialogInterface.OnDismissListener {

    final PluginInstallController controller;

    PluginDismissResetListener(PluginInstallController controller) {
        this.controller = controller;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        controller.button = null;
        controller.pluginInfo = null;
        controller.pendingPlugin = null;
    }

}
