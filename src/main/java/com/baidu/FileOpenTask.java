package com.baidu;

import com.baidu.input.pub.AppState;

public final class FileOpenTask extends BackgroundTask {
    private String path;
    
    public FileOpenTask(TaskQueue taskQueue, byte tId, String p) {
        super(taskQueue, tId);
        path = p;
    }
    
    /**
     * The core's openFile return code goes straight to the callback, so a non-null callback is
     * required.
     */
    protected final void execute() {
        int retCode = AppState.core.importWords(path, (byte) taskId);
        callback.onTaskResult(taskId, retCode);
    }
}
