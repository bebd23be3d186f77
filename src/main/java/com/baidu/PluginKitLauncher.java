/*
 * Starts one of six kit plugins identified by package name or by a type byte from 1 to 6.
 * launchWithGuide checks the network for the locate kit, prepares the keyboard and input, then
 * builds an Intent carrying the type byte and input-state extras and hands it to PluginManager
 * with the caller's callback.
 */
package com.baidu;

import android.content.Intent;
import android.widget.Toast;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;
import com.baidu.input_epd.R;

public class PluginKitLauncher {

    /**
     * Inverse of getTypeOf: 1 locate, 2 picture, 3 record, 4 qrcode, 5 graffiti, 6 write; any
     * other byte returns null.
     */
    public String getPackageForType(byte type) {
        String packageName = null;
        switch (type) {
            case 1:
                packageName = "com.baidu.input.plugin.kit.locate";
                break;
            case 2:
                packageName = "com.baidu.input.plugin.kit.picture";
                break;
            case 3:
                packageName = "com.baidu.input.plugin.kit.record";
                break;
            case 4:
                packageName = "com.baidu.input.plugin.kit.qrcode";
                break;
            case 5:
                packageName = "com.baidu.input.plugin.kit.graffiti";
                break;
            case 6:
                packageName = "com.baidu.input.plugin.kit.write";
                break;
        }
        return packageName;
    }

    public Intent buildIntent(String packageName, byte tIndex, String guide,
            boolean fromFloat) {
        Intent intent = new Intent();
        intent.putExtra("tIndex", tIndex);
        if (guide != null)
            intent.putExtra("guide", guide);
        // from is stored as a byte: 1 when launched from the float entry, otherwise 0.
        intent.putExtra("from", fromFloat ? (byte) 1 : (byte) 0);
        intent.putExtra("finish_type", AppState.imeService.inputController.getSoftState());
        intent.putExtra("rect_btm", AppState.lastSoftH + AppState.candBackH);
        intent.putExtra("night", PrefConfig.feature32Enabled);
        intent.setClassName(packageName, "");
        return intent;
    }

    public void launch(String packageName, LaunchCallback callback,
            boolean fromFloat) {
        launchWithGuide(packageName, null, callback, fromFloat);
    }

    public void launchWithGuide(String packageName, String guide,
            LaunchCallback callback, boolean fromFloat) {
        if (packageName
                .equals("com.baidu.input.plugin.kit.locate")) {
            // DeviceInfo.isOnline is called before AppState.netStat is read, and its return value
            // is unused; a netStat of 0 shows the no-network toast and stops the launch before any
            // keyboard or input change.
            DeviceInfo.isOnline(AppState.imeService);
            if (AppState.netStat == 0) {
                Toast.makeText(AppState.imeService, R.string.mm_nonet,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        AppState.imeService.keyboardView
                .loadPageForState();
        // Commits one ideographic space (U+3000) to the editor before the plugin starts.
        AppState.imeService.inputController.commitString(String.valueOf('\u3000'));
        AppState.imeService.registerMmRec();
        // The keyboard and input steps above run even when no plugin manager exists, in which case
        // nothing is started.
        if (com.baidu.input.plugin.PluginManager.getInstance() != null && packageName != null) {
            byte tIndex = getTypeOf(packageName);
            Intent intent = buildIntent(packageName, tIndex, guide, fromFloat);
            PluginManager.getInstance().startPlugin(packageName, intent, callback);
        }
    }

    /**
     * Maps the six kit package names back to their type bytes; null or any other name gives 0,
     * which getPackageForType maps to null.
     */
    public byte getTypeOf(String packageName) {
        byte type = 0;

        if (packageName != null) {
            if (packageName.equals("com.baidu.input.plugin.kit.qrcode")) {
                type = 4;
            } else if (packageName
                    .equals("com.baidu.input.plugin.kit.locate")) {
                type = 1;
            } else if (packageName
                    .equals("com.baidu.input.plugin.kit.graffiti")) {
                type = 5;
            } else if (packageName
                    .equals("com.baidu.input.plugin.kit.picture")) {
                type = 2;
            } else if (packageName
                    .equals("com.baidu.input.plugin.kit.record")) {
                type = 3;
            } else if (packageName
                    .equals("com.baidu.input.plugin.kit.write")) {
                type = 6;
            }
        }

        return type;
    }
}
