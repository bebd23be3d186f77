package com.baidu.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service plugins bind to, to have the input method download files for them and to notify it.
 */
public class PluginInterfaceService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new PluginInterfaceServiceImpl(this);
    }
}
