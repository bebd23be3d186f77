package com.baidu;

import com.baidu.input.pub.AppState;

/**
 * Base for one-shot background jobs. start() runs execute() on a new thread after a 511 ms delay,
 * then drops the callback.
 */
public abstract class BackgroundTask implements Runnable {
    /**
     * One flag for all subclasses. It is set by start() and cleared when any job's run() ends.
     */
    protected static boolean running = false;
    
    protected TaskQueue callback;
    protected int taskId;
    protected boolean cancelled = false;
    
    public BackgroundTask(TaskQueue taskQueue, int tId) {
        callback = taskQueue;
        taskId = tId;
        cancelled = false;
    }
    
    public static final boolean isIdle() {
        return !running;
    }
    
    public final void run() {
        try {
            Thread.sleep(511);
            execute();
        } catch (Exception e) {
            // A job that throws reports result 0 to the callback, if there is one.
            AppState.needsInit = false;
            if (callback != null)
                callback.onTaskResult(taskId, 0);
        }
        callback = null;
        running = false;
    }
    
    public final void start() {
        running = true;
        new Thread(this).start();
    }
    
    public final void cancel() {
        cancelled = true;
    }
    
    protected abstract void execute();
}
