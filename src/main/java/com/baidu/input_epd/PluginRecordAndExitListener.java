/*
 * Dialog button that removes the offline voice plugin: it records the removal, uninstalls the
 * plugin, shows a toast and finishes the activity.
 */
package com.baidu.input_epd;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.baidu.input.network.DeviceInfoReporter;

class PluginRecordAndExitListener implements DialogInterface.OnClickListener {
    final ImeOffLineVoiceSettingActivity activity;

    PluginRecordAndExitListener(ImeOffLineVoiceSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The record, with 6 and the plugin package name, is written before uninstallPlugin runs.
        DeviceInfoReporter.addMessRecord(6, "com.baidu.input.plugin.kit.offlinevoicerec");
        this.activity.pluginManager.uninstallPlugin("com.baidu.input.plugin.kit.offlinevoicerec");

        // Shows messages[6]; the activity's context must be an Activity, since it is cast to one
        // to finish it.
        Toast.makeText(this.activity.context, this.activity.messages[6], Toast.LENGTH_SHORT).show();
        ((Activity) this.activity.context).finish();
    }
}
