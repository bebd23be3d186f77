/*
 * Handles the confirm button of the plugin uninstall dialog. When UninstallDialog has a context,
 * it dismisses AppState.alertDialog and looks up the plugin by package name. It then toasts
 * success if the lookup returned an info object and failure otherwise.
 */
package com.baidu;

import android.content.DialogInterface;
import android.widget.Toast;

import com.baidu.input.plugin.ExtendedPluginInfo;
import com.baidu.input.plugin.PluginManager;
import com.baidu.input.pub.AppState;
import com.baidu.input_epd.R;

/**
 * Dialog确认卸载插件
 *
 */
final class UninstallClickListener implements DialogInterface.OnClickListener {

    final String pluginName;

    UninstallClickListener(String pluginName) {
        this.pluginName = pluginName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no context the click is ignored entirely, since the toast needs it.
        if (UninstallDialog.mContext != null)
        {
            AppState.alertDialog.dismiss();
            // 执行卸载插件程序
            int tipStr = R.string.plugin_uninstall_fail;
            // A null manager is treated the same as a failed lookup, so the failure message is
            // kept.
            ExtendedPluginInfo pi = (PluginManager.getInstance() != null ? PluginManager
                    .getInstance().loadPluginByPackage(pluginName) : null);
            if (pi != null) {
                // 卸载成功
                tipStr = R.string.plugin_uninstall_success;
            }
            Toast.makeText(UninstallDialog.mContext, tipStr, Toast.LENGTH_SHORT).show();
        }
    }
}
