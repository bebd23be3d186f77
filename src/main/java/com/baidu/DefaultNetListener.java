/*
 * Handles the download callback for command 103. On a "true" result it writes the downloaded
 * file's size to a side file, unpacks the archive into a folder named after it, and deletes the
 * archive; any other command or result does nothing.
 */
package com.baidu;

import com.baidu.input.network.INetListener;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.SysFileManager;
import com.baidu.input.pub.ZipLoader;

import java.io.File;

final class DefaultNetListener implements INetListener {
    DefaultNetListener() {
    }

    @Override
    public void toUI(int cmdNo, String[] data) {
        boolean success = false;

        switch (cmdNo) {
            case 103://下载接口回调
                if (null != data && data.length != 0) {
                    success = data[0].equals("true");
                    if (success) {
                        String saveName = data[1];
                        int pos = saveName.lastIndexOf(".");
                        // The head file and the unpack folder both use the name without its last
                        // extension; for example a/b/pack.zip gives the head a/b/pack followed by
                        // suffixes[6], and the folder a/b/pack.
                        String headPath = saveName.substring(0, pos) +
                                          AppStrings.suffixes[6];
                        SysFileManager.save(headPath,
                                            Integer.toString((int)new File(saveName).length()).getBytes()); //保存head
                        ZipLoader.unzipPackage(saveName, saveName.substring(0,
                                saveName.lastIndexOf('.')));
                        new File(saveName).delete();
                        System.gc();
                    }
                }
                break;
        }
    }
}
