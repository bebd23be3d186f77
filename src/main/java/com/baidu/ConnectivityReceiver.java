/*
 * Listens for connectivity-change broadcasts and, when either Wi-Fi or mobile data reports
 * CONNECTED, calls DeviceInfo.isOnline and then asks TaskManager to start every pending task whose
 * priority is at or below AppState.netStat. TaskManager registers this receiver while pending
 * tasks exist and unregisters it once none remain.
 */
package com.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;

class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null context, null intent and other actions are ignored. Any exception from the network
        // lookups below is swallowed, so a failed check simply starts nothing.
        if ((context != null) && (intent != null) && ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()))) {
            try {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService("connectivity");

                if (connectivity != null
                        && (connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED
                        || connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)) {
                    DeviceInfo.isOnline(context);
                    TaskManager.startPendingUpTo(AppState.netStat);
                }
            } catch (Exception ignore) {
            }
        }
    }
}
