package com.baidu.megapp.ma;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * A plugin service that hands each start intent, one at a time, to onHandleIntent on a worker
 * thread.
 */
public abstract class MAIntentService extends MAService {

    private Handler worker;

    @Override
    public void onCreate() {
        super.onCreate();
        // One thread per service instance, named after the concrete class.
        HandlerThread thread = new HandlerThread(getClass().getName());
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    @Override
    public void onStart(final Intent intent, int startId) {
        // onStart returns at once. Intents run one by one on the worker, in arrival order.
        worker.post(new Runnable() {
            public void run() {
                onHandleIntent(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Quitting drops intents still queued.
        worker.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable; only started.
        return null;
    }

    protected abstract void onHandleIntent(Intent intent);
}
