package com.baidu;

import android.content.Context;

import com.baidu.input.network.INetListener;
import com.baidu.input.network.ServerRequestHandler;
import com.baidu.input.pub.AppState;

public final class NetCheckTask extends BackgroundTask implements INetListener {
    private Context context;
    
    public NetCheckTask(Context c) {
        super(null, 0);
        context = c.getApplicationContext();
    }
    
    /**
     * Queries the server when flag 2439 is set or the launch count is no longer low. The reply
     * arrives in toUI.
     */
    protected final void execute() {
        boolean determined = AppState.prefs.getFlag(2439);
        if(determined || !AppState.isLaunchCountLow(context)){
            ServerRequestHandler netHandler = new ServerRequestHandler(this, (byte) 5, 0, 1);
            netHandler.connect();
        }
    }

    /**
     * Sets flag 1710 when the reply reports an update and never clears it. A null or empty reply
     * changes nothing.
     */
    public final void toUI(int type, String[] content) {
        boolean update = false;
        if (content != null && content.length != 0) {
            // parse content
            UpdateInfo info = new UpdateInfo();
            update = info.parseResponse(content[0]);
        }
        
        if (update) {
            AppState.prefs.setFlag(1710, true);
        }
    }
}
