package com.baidu.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.input.switchguide.GuideUtils;

/**
 * The service plugins bind to, to have the input method download files for them and to notify it.
 */
public class PluginInterfaceService extends Service {

    /**
     * A plugin may bind here in a process where the keyboard has not run: its downloads need the
     * network's context and the app's folders.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        GuideUtils.init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PluginInterfaceServiceImpl(this);
    }
}
