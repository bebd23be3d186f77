package com.baidu;

import com.baidu.input.pub.AppState;
import com.baidu.input.pub.AppStrings;
import com.baidu.input.pub.CoreCrashHandler;
import com.baidu.input.pub.SysFileManager;

/**
 * Reads the cached crash log and hands its text to CoreCrashHandler to save. This task has no
 * callback.
 */
public final class CrashLogTask extends BackgroundTask {
    public static boolean crashLogBusy;
    
    @Override
    protected final void execute() {
        // Overlapping runs return at once while this flag is set.
        if (crashLogBusy) {
            return;
        }
        
        crashLogBusy = true;
        String crashLogPath = AppState.sysCachePath + AppStrings.cacheFileNames[51];
        byte[] data = SysFileManager.open(crashLogPath, true);
        if (data != null) {
            // The bytes are decoded with the platform default charset.
            CoreCrashHandler cch = new CoreCrashHandler(new String(data));
            cch.saveCrashLog();
        }
        crashLogBusy = false;
        return;
    }
    
    public CrashLogTask() {
        super(null, 0);
    }
}
