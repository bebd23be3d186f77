/*
 * Ends a message sync. It first clears the app's init flag and the center's syncing flag, even
 * when no listener is attached, then reports the reply to the change listener.
 */
package com.baidu;

import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppState;

class NetListener implements INetListener {
    final NotificationCenter owner;

    NetListener(NotificationCenter notificationCenter) {
        owner = notificationCenter;
    }

    @Override
    public void toUI(int cmd, String[] data) {
        AppState.needsInit = false;
        NotificationCenter.syncing = false;
        if (null == owner.changeListener) {
            return;
        }
        // Failure codes: -1 for any other command, -2 for fewer than two entries, and -3 when the
        // status is not "success". A negative count is passed on as a positive code; for example,
        // -5 becomes 5.
        if (cmd != 102) {
            owner.changeListener.onDownloadFail(-1, owner.mErrorMessage);
        } else {
            if (null == data || data.length < 2) {
                owner.changeListener.onDownloadFail(-2, owner.mErrorMessage);
            } else {
                if (!data[0].equals("success")) {
                    owner.changeListener.onDownloadFail(-3, owner.mErrorMessage);
                } else {
                    int count = Integer.parseInt(data[1]); //新消息个数
                    if (count >= 0) {
                        owner.changeListener.onDownloadSuccess(count);
                    } else {
                        owner.changeListener.onDownloadFail(-count, owner.mErrorMessage);
                    }
                }
            }
        }
    }
}
