/*
 * Handles the end of a download that reports "true" with at least two entries. It installs the
 * fixed keyword-cell file from the system folder through the core engine. The file is deleted only
 * when the install returns zero or more, so a negative result leaves it in place.
 */
package com.baidu;

import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;

import java.io.File;

class DownloadCallback implements INetListener {
    final NotificationCenter owner;

    DownloadCallback(NotificationCenter notificationCenter) {
        owner = notificationCenter;
    }

    @Override
    public void toUI(int cmd, String[] data) {

        //判断下载是否成功
        if (null != data && data.length > 1) {
            if (data[0].equals("true")) { //成功
                int error = AppState.core.PlKeywordCellInstall(AppState.sysFilePath +
                                                               AppStrings.fileNames[104], null, 0); //安装
                if (0 <= error) {
                    File delFile = new File(AppState.sysFilePath +
                                            AppStrings.fileNames[104]);
                    delFile.delete();
                }
            }
        }
    }
}
