/*
 * Turns telephony call-state changes into a start request to FloatWindowService. The intent
 * carries the phone-state action and a flag: 0 for idle and 1 for ringing, the values
 * FloatWindowHandler case 5 checks in arg1. Off-hook and any other state send nothing.
 */
package com.baidu.input.ime.front.floatwindow;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 监听电话状态
 */
class PhoneCallListener extends PhoneStateListener {

    final FloatWindowReceiver receiver;

    PhoneCallListener(FloatWindowReceiver receiver){
        this.receiver = receiver;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Integer.MIN_VALUE marks "send nothing" and stays for off-hook and any state not listed.
        int flag = Integer.MIN_VALUE;
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                flag = 0;
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                flag = Integer.MIN_VALUE;
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                flag = 1;
                break;
        }
        // Nothing is sent while the receiver has no context.
        if(flag != Integer.MIN_VALUE && this.receiver.mContext != null){
            // The component is built from the application context, while startService is called on
            // the receiver's own context.
            Intent intent = new Intent(receiver.mContext.getApplicationContext(), FloatWindowService.class);
            intent.putExtra("key_action", TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            intent.putExtra("key_flag", flag);
            this.receiver.mContext.startService(intent);
            return;
        }
    }
}
