package com.baidu;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.SysFileManager;

import java.io.File;
import java.io.FileOutputStream;

public final class WordImportTask extends BackgroundTask {
    private String path;
    private boolean delSrc;
    
    public WordImportTask(TaskQueue taskQueue, byte tId, String filepath,
            boolean delPath) {
        super(taskQueue, tId);
        path = filepath;
        delSrc = delPath;
    }
    
    /**
     * Returns -1 if the file is missing. Returns -2 if it is at least 8 MiB (2^23), or 4 MiB
     * (2^22) when appScale is below 1.5. Otherwise returns 0.
     */
    public static final byte checkFile(String path) {
        byte ret = 0;
        File file = new File(path);
        if (file.exists()) {
            try {
                long size = file.length();
                size >>= AppState.appScale >= 1.5f ? 23 :22;
                if (size > 0) {
                    return -2;
                }
            } catch (Exception e) {
            }
        } else {
            ret = -1; // file not exists.
        }
        return ret;
    }
    
    protected final void execute() {
        byte errCode = checkFile(path);
        if (errCode < 0) {
            callback.onTaskResult(taskId, errCode);
            return;
        }
        byte[] fileBase = SysFileManager.open(path, false);
        // errCode is 0 here, so a short or unreadable file reports 0.
        if (fileBase == null || fileBase.length < 4) {
            callback.onTaskResult(taskId, errCode);
            return;
        }
        // 2 when every byte from index 3 on is below 0x80, otherwise 1
        int isUTF8 = 2, end;
        for (int i = 3, len = fileBase.length; i < len; i++) {
            if ((fileBase[i] & 0x80) != 0) {
                isUTF8 = 1;
                break;
            }
        }
        
        // UTF-16LE BOM: keep only the low byte of each character
        if (isUTF8 == 2 && fileBase[0] == -1 && fileBase[1] == -2) {
            // Writes the low byte of each 2-byte unit after the BOM. E.g. 10 bytes give end 4,
            // writing bytes 2, 4, 6 and 8.
            end = (fileBase.length >> 1) - 1;
            try {
                File f = new File(path);
                if (f.exists())
                    f.delete();
                int l = 2;
                FileOutputStream outStream = new FileOutputStream(f);
                for (int i = 0; i < end; i++) {
                    outStream.write(fileBase[l]);
                    l += 2;
                }
                outStream.close();
            } catch (Exception e) {
            }
        }
        // Imports the file as rewritten above. The source is deleted only when delSrc is set.
        int retCode = AppState.core.importWords(path, isUTF8);
        if (delSrc)
            SysFileManager.delete(path);
        callback.onTaskResult(taskId, retCode);
    }
}
