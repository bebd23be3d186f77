package com.baidu.input.ime.front.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 监听屏幕、系统对话框、启动入口和电话的广播，转给FloatWindowService处理
 */
class FloatWindowReceiver extends BroadcastReceiver {

    /**
     * register sets this and unregister clears it; while it is null, unregister does nothing.
     */
    Context mContext;

    private PhoneCallListener callListener;

    /**
     * Registers for the broadcasts the manager reacts to and listens to the call state.
     */
    final void register(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("com.baidu.input.entry.launcer");
        context.registerReceiver(this, filter);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            // The call listener exists only when the telephony service does, so unregister checks
            // it for null.
            callListener = new PhoneCallListener(this);
            telephony.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    final void unregister() {
        if (mContext == null) {
            return;
        }
        TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && callListener != null) {
            telephony.listen(callListener, PhoneStateListener.LISTEN_NONE);
        }
        callListener = null;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The exception is ignored so that mContext is still cleared.
        try {
            mContext.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        mContext = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Without an action there is nothing to hand on.
        if (action == null) {
            return;
        }
        // Same hand-over as PhoneCallListener: the service passes the action on to the manager.
        Intent service = new Intent(context.getApplicationContext(), FloatWindowService.class);
        // onStartCommand reads "key_action"; without it the service would show the floats instead.
        service.putExtra("key_action", action);
        // startService delivers to onStartCommand of the running service, creating the service
        // first if needed.
        context.startService(service);
    }
}
