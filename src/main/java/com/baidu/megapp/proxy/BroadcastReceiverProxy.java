package com.baidu.megapp.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.PluginLoader;

/**
 * The registered receiver for broadcasts aimed at a plugin's receiver: it creates the receiver
 * named in the intent from the plugin's classes and hands it the broadcast.
 */
public class BroadcastReceiverProxy extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String receiverName = intent.getStringExtra("megapp_extra_target_receiver");
        String packageName = intent.getStringExtra("megapp_extra_target_pacakgename");
        if (receiverName == null || !PluginLoader.isLoaded(packageName)) {
            return;
        }
        try {
            BroadcastReceiver receiver = (BroadcastReceiver) PluginLoader.getPlugin(packageName)
                    .getClassLoader2().loadClass(receiverName).newInstance();
            receiver.onReceive(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
