package com.baidu;

import android.content.Context;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.ServerRequestHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;

/**
 * Asks the server for the current update (request 5) and downloads the store app named in the
 * answer. Mode 1 is the user's own request and runs on any connection; mode 0 is the automatic
 * download, which runs only on Wi-Fi (netStat 3).
 */
final class UpdateCheckTask implements INetListener {

    private final Context context;
    private final int mode;
    private AbsLinkHandler linkHandler;

    UpdateCheckTask(Context context, int mode) {
        // The application context is kept, because this object is held until the server answers.
        this.context = context.getApplicationContext();
        this.mode = mode;
    }

    public void start() {
        DeviceInfo.isOnline(context);
        // netStat 0 stops both modes; the automatic mode also needs Wi-Fi.
        if (AppState.netStat == 0 || (mode == 0 && AppState.netStat != 3)) {
            return;
        }
        AbsLinkHandler.setContext(context);
        linkHandler = new ServerRequestHandler(this, (byte) 5, AppState.verCode, 0);
        linkHandler.connect();
    }

    @Override
    public void toUI(int netCode, String[] result) {
        // The handler is cleared first, so it is released even when the answer is unusable.
        linkHandler = null;
        // Only answers to request 5 with at least one string are read, and only result[0] is
        // parsed.
        if (netCode != 5 || result == null || result.length == 0) {
            return;
        }
        UpdateInfo info = new UpdateInfo();
        if (info.parseResponse(result[0]) && info.appSearchFile != null) {
            new ImeUpgradeDownloader(info.appSearchFile, null, context, info.appSearchLabel).start();
        }
    }
}
