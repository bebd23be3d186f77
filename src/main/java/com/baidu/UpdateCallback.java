/*
 * Handles the end of a download that reports "true". It installs the cached cell file through the
 * core engine, adds to preference counter 432 when preferences exist, and then starts a new
 * configuration fetch; any other result does nothing.
 */
package com.baidu;

import com.baidu.input.network.ConfigFetchHandler;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

class UpdateCallback implements INetListener {
    final NotificationCenter owner;

    UpdateCallback(NotificationCenter notificationCenter) {
        owner = notificationCenter;
    }

    @Override
    public void toUI(int cmd, String[] data) {
        boolean sucess = false;
        if (null != data && data.length != 0) {
            sucess = data[0].equals("true");
        }
        if (sucess) {
            String path = AppState.sysCachePath +
                          AppStrings.fileNames[20];
            AppState.core.installCell(path);
            if (null != AppState.prefs) {
            	AppState.prefs.addCount((short) 432);
            }
            new ConfigFetchHandler().connect();
        }
    }
}
