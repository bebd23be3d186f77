/*
 * Status button for the offline voice plugin. It remembers the installed data version and, when a
 * download of that plugin finishes, records whether the new version is the same, higher or lower.
 * The constructor reads the version from the plugin's extras, and onProcessChanged compares and
 * updates it. It then sends an empty message to UpdateResultHandler, which shows a toast chosen
 * from updateResult. The button hides itself in states 0 and 4.
 */
package com.baidu.input.ime.voicerecognize.easr;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.input.layout.store.plugin.PluginStatusButton;
import com.baidu.input.plugin.ExtendedPluginInfo;
import com.baidu.input.plugin.PluginManager;
import com.baidu.PluginDownloadResult;

import java.util.HashMap;

public class OfflineVoicePluginStatusButton extends PluginStatusButton {

    int localVersion;
    int updateResult;
    private final int RESULT_SAME = 0;
    private final int RESULT_UPGRADE = 1;
    private final int RESULT_DOWNGRADE = 2;
    Context context;
    String toastText = "";
    Handler updateHandler = new UpdateResultHandler(this);

    public OfflineVoicePluginStatusButton(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.context = context;
        ExtendedPluginInfo pluginInfo2;
        if (PluginManager.getInstance() != null)
            pluginInfo2 = PluginManager.getInstance().getPluginByName("com.baidu.input.plugin.kit.offlinevoicerec");
        else
            pluginInfo2 = null;
        if (pluginInfo2 != null) {
            HashMap temp = pluginInfo2.extras;
            // localVersion stays 0 if the plugin is not found or has no dataVersion entry; the
            // entry is stored as a String and parsed to an int.
            if (temp.get("dataVersion") != null)
                localVersion = Integer.valueOf((String) (temp.get("dataVersion"))).intValue();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (state) {
            case 0:
            case 4:
                setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProcessChanged(PluginDownloadResult downloadinfo2, int i, String s, int j, boolean flag) {
        super.onProcessChanged(downloadinfo2, i, s, j, false);
        // Only a finished download (progress 100, no error) of this plugin triggers a comparison;
        // for example, local 3 and new 5 gives RESULT_UPGRADE.
        if (downloadinfo2 == PluginDownloadResult.NO_ERROR && i == 100 && s.equals("com.baidu.input.plugin.kit.offlinevoicerec")) {
            if (localVersion == j)
                updateResult = RESULT_SAME;
            else if (localVersion > j)
                updateResult = RESULT_DOWNGRADE;
            else if (localVersion < j)
                updateResult = RESULT_UPGRADE;

            // Later downloads are compared against this version.
            localVersion = j;
            Message message = new Message();
            updateHandler.sendMessage(message);
        }
    }
}
