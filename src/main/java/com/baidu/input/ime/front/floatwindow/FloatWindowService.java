package com.baidu.input.ime.front.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.input.ime.front.QuickInputView;

/**
 * 浮窗服务：显示浮窗，并把收到的广播动作交给FloatWindowManager
 */
public class FloatWindowService extends Service {

    private FloatWindowReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new FloatWindowReceiver();
        // Registering in onCreate happens once per service instance; onDestroy undoes it.
        receiver.register(this);
        QuickInputView.registerClipChangedListener(getApplicationContext());
    }

    /**
     * Without an action the floats are shown, icon included; with one ("key_action", call flag in "key_flag")
     * the manager handles it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FloatWindowManager manager = FloatWindowManager.getInstance(getApplicationContext());
        // A sticky restart can deliver a null intent, which is treated like a start without an
        // action.
        String action = intent != null ? intent.getStringExtra("key_action") : null;
        if (action == null) {
            manager.showFloatWindows(getApplicationContext(), true);
        } else {
            manager.onReceiveAction(action, intent.getIntExtra("key_flag", 0));
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            receiver.unregister();
            receiver = null;
        }
        QuickInputView.unRegisterClipChangedListener(getApplicationContext());
        FloatWindowManager.getInstance(getApplicationContext()).removeAllViews();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
